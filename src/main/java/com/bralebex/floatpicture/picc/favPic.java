/*
 * Keeps a list of stored picture paths and lets the user add more from the system gallery.
 * onCreate binds a grid adapter to picdb's current rows, and the add button starts a gallery pick.
 * onActivityResult turns the returned content Uri into a file path, inserts it into picdb, then
 * reloads the adapter from the database so the grid matches what is stored. The adapter is shared
 * between these callbacks and is released in onDestroy.
 */
package com.bralebex.floatpicture.picc;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bralebex.floatpicture.R;
import com.bralebex.floatpicture.windowuntil;

/**
 * Shows the pictures in picdb in a 3-column grid and adds pictures picked from the gallery.
 */
public class favPic extends AppCompatActivity {

    /**
     * Request code for the gallery pick; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int PICK_PIC = 1;
    private picladapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_pic);
        // bitmaploader sizes the pictures from the screen width.
        windowuntil.initScreen(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_48dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getSupportActionBar is non-null here only because setSupportActionBar ran above, so
        // these two steps must stay in this order.
        getSupportActionBar().setTitle(R.string.title_activity_fav_pic);

        RecyclerView list = (RecyclerView) findViewById(R.id.pic_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new picladapter(this, picdb.getInstance(this).getAll());
        list.setAdapter(adapter);

        findViewById(R.id.pic_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, PICK_PIC);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a result for another request or a result without a Uri stores nothing
        // and leaves the grid as it is.
        if (requestCode != PICK_PIC || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Asks for the MediaStore DATA column, so the store gets a file path rather than the
        // content Uri. A null cursor means the provider could not answer, and the method returns
        // without changes.
        Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            // In FloatPictureTest, rows inserted with 0 are left out of playback, while rows
            // inserted with 1, the value used here, are played.
            picdb.getInstance(this).insert(cursor.getString(0), 1);
            // The whole list is read again instead of appending one item, so the grid keeps the
            // order that picdb returns.
            adapter.setData(picdb.getInstance(this).getAll());
            adapter.notifyDataSetChanged();
        }
        // The cursor is closed whether or not it had a row; an empty result adds nothing.
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter was assigned in onCreate, so it is non-null by the time the activity is
        // destroyed.
        adapter.releaseData();
    }
}
