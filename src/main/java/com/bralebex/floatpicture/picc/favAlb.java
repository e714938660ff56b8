/*
 * Lets the user pick one image album from the media store and saves the choice in the "main"
 * store. onStart builds a UI-thread handler and a media observer, then checks the read permission;
 * a grant leads to message 2003, which starts a background loader thread. The loader groups images
 * by album, marks the album saved last time and posts the list with 2002, which fills the shared
 * list and adapter. A tap moves the single mark, onDestroy saves the marked album, and onStop
 * stops the loader and drops the handler.
 */
package com.bralebex.floatpicture.picc;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralebex.floatpicture.R;
import com.bralebex.floatpicture.storehelp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class favAlb extends AppCompatActivity {
    /**
     * Index in albums of the marked row, or -1 when none is marked; taps and each load set it, and
     * onDestroy reads it when saving.
     */
    private int select = -1;
    private ActionBar actionBar;
    private storehelp sh;
    private TextView errorDisplay;
    private TextView requestPermission;
    private Button grantPermission;
    private ProgressBar progressBar;
    private ListView listView;
    private alblAdapter adapter;
    /**
     * Created in each onStart and set to null in onStop; the loader thread reads this field to
     * post its messages.
     */
    private Handler handler;
    private ArrayList<albbean> albums;
    private ContentObserver observer;
    private final String[] requiredPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Column order matters: the loader reads the album name from projection[0] and the file path
     * from projection[1].
     */
    private final String[] projection = {
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };
    /**
     * The current loader thread; loadAlbums and onStop stop it before going on.
     */
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_alb);
        sh = new storehelp(this, "main");
        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_48dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //get actionBar
        actionBar = this.getSupportActionBar();
        //show title
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.title_activity_fav_alb);
        }
        errorDisplay = (TextView) findViewById(R.id.alb_text_error);
        errorDisplay.setVisibility(View.INVISIBLE);
        requestPermission = (TextView) findViewById(R.id.alb_request_permission);
        grantPermission = (Button) findViewById(R.id.alb_grant_permission);
        grantPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });
        hidePermissionHelperUI();
        progressBar = (ProgressBar) findViewById(R.id.alb_progress_bar);
        listView = (ListView) findViewById(R.id.alb_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one album is marked at a time, so the old mark is cleared first. E.g. with
                // select 2, tapping row 5 sets albums[2].isused to 0, albums[5].isused to 1 and
                // select to 5.
                if (select >= 0) {
                    albums.get(select).isused = 0;
                }
                albums.get(position).isused = 1;
                select = position;
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Built in onStart on the UI thread, so the no-argument Handler binds to the main looper
        // and every case below may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 2001://show loading
                        progressBar.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.INVISIBLE);
                        break;
                    case 2002://albums loaded
                        // The loader's albums and marked index are taken in here, on the UI
                        // thread. The first load creates the adapter and swaps the progress bar
                        // for the list. Later loads only refresh, because the same albums list,
                        // refilled, stays with the adapter.
                        if (albums == null) {
                            albums = new ArrayList<>();
                        }
                        albums.clear();
                        albums.addAll((ArrayList<albbean>) msg.obj);
                        select = msg.arg1;
                        if (adapter == null) {
                            adapter = new alblAdapter(getApplicationContext(), albums);
                            listView.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        break;
                    case 2003://has permission to load
                        hidePermissionHelperUI();
                        loadAlbums();
                        break;
                    // The helper text and button let the user ask again; the button calls
                    // requestPermission.
                    case 2004:// permission request rejected
                        showPermissionHelperUI();
                        progressBar.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.INVISIBLE);
                        break;
                    case 2005:// error occurred
                        // Only the media query returning no cursor sends this; the list's
                        // visibility is left as it was.
                        progressBar.setVisibility(View.INVISIBLE);
                        errorDisplay.setVisibility(View.VISIBLE);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
        // Because the observer is given the handler, onChange runs on the UI thread, and each
        // media change restarts the load there, with abortLoading waiting for any running loader
        // first.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };
        // Registered here and unregistered in onStop, so updates arrive only while the screen is
        // started. Changes are reported on each image's own uri, below this one.
        this.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        checkIfPermissionGranted();

    }

    private void checkIfPermissionGranted() {

        // Without the permission, the system dialog is shown and the answer arrives in
        // onRequestPermissionsResult. With it, 2003 goes through the handler, so the load starts
        // from the message loop.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        } else {
            Message message = handler.obtainMessage();
            message.what = 2003;
            message.sendToTarget();
        }
    }

    private void requestPermission() {
        // Request code 23 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                requiredPermissions,
                23);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 23) {
            Message message = handler.obtainMessage();
            // An empty grantResults, as when the request is cancelled, counts as refused and shows
            // the helper text and button.
            message.what = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? 2003 : 2004;
            message.sendToTarget();
        }
    }

    private void hidePermissionHelperUI() {
        requestPermission.setVisibility(View.INVISIBLE);
        grantPermission.setVisibility(View.INVISIBLE);
    }

    private void showPermissionHelperUI() {
        requestPermission.setVisibility(View.VISIBLE);
        grantPermission.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The loader is stopped and joined before the handler is cleared, because a running loader
        // reads the handler field to post. Removing pending messages then drops results that the
        // stopped screen would not show.
        abortLoading();
        this.getContentResolver().unregisterContentObserver(observer);
        observer = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saved only when a row is marked. The next load compares the saved name to mark the album
        // again; the path is the album's folder.
        if (select >= 0) {
            sh.put("usedalb", albums.get(select).path);
            sh.put("usedalbname", albums.get(select).name);
        }
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(null);
        }
        albums = null;
        if (adapter != null) {
            adapter.releaseResources();
        }
        listView.setOnItemClickListener(null);
    }

    private void loadAlbums() {
        // Stopping any earlier loader first means at most one thread builds a result at a time.
        abortLoading();
        AlbumLoaderRunnable runnable = new AlbumLoaderRunnable();
        thread=new Thread(runnable);
        thread.start();
    }

    private void abortLoading(){
        // interrupt only sets the flag that the loader checks on each row; join then blocks the
        // calling UI thread until the loader returns.
        if (thread!=null && thread.isAlive()) {
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private class AlbumLoaderRunnable implements Runnable {

        @Override
        public void run() {
            // Lowers this thread's priority so the scan competes less with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // Don't show the loading screen again if there are already albums displayed.
            if (adapter == null) {
                Message message = handler.obtainMessage();
                message.what = 2001;
                message.sendToTarget();
            }
            if (!Thread.interrupted()) {
                // Sorted by DATE_ADDED ascending and walked below from last to first, so the
                // newest images come first and each album's cover is its newest existing image.
                Cursor cursor = getApplicationContext().getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        MediaStore.Images.Media.DATE_ADDED);
                // A null cursor ends the load with 2005, which shows the error text.
                if (cursor == null) {
                    Message message = handler.obtainMessage();
                    message.what = 2005;
                    message.sendToTarget();
                    return;
                }

                HashSet<String> albumSet = new HashSet<>();
                String usedAlbName=null;
                boolean check=false;
                // check stays true until the first album whose name equals the saved name is
                // marked, so at most one entry carries isused 1.
                if (sh.con("usedalbname")) {
                    usedAlbName=sh.getS("usedalbname");
                    check=true;
                }
                // A new list and index go to the handler with 2002; the shown list is not
                // touched on this thread. An album no longer found leaves none marked.
                ArrayList<albbean> loaded = new ArrayList<>();
                int marked = -1;
                if (cursor.moveToLast()) {
                    do {
                        // Don't continue running the loop if the thread has been interrupted.
                        if (Thread.interrupted()) {
                            cursor.close();
                            return;
                        }
                        String album = cursor.getString(cursor.getColumnIndex(projection[0]));
                        String image = cursor.getString(cursor.getColumnIndex(projection[1]));

                        File file = new File(image);
                        // Rows whose file no longer exists are skipped, and albumSet keeps only
                        // the first, newest row for each album name, so folders sharing one
                        // display name collapse into one entry.
                        if (file.exists() && !albumSet.contains(album)) {
                            // Folder of the image, e.g. "/a/b/c.jpg" gives "/a/b".
                            String absolutePath = image.substring(0, image.lastIndexOf("/"));
                            //mark the previously used album
                            if (check &&  usedAlbName!=null && album.equals(usedAlbName)) {
                                // marked is set before add, so it equals the new entry's index.
                                marked=loaded.size();
                                loaded.add(new albbean(album, absolutePath, image, 1));
                                check = false;
                            } else {
                                loaded.add(new albbean(album, absolutePath, image, 0));
                            }
                            albumSet.add(album);
                        }
                    } while (cursor.moveToPrevious());
                }
                cursor.close();

                Message message = handler.obtainMessage();
                message.what = 2002;
                message.arg1 = marked;
                message.obj = loaded;
                message.sendToTarget();
                // Clears any interrupt that arrived after the loop; the thread ends right after
                // either way.
                Thread.interrupted();
            }

        }
    }
}
