package com.bralebex.floatpicture.picc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralebex.floatpicture.AppTestBase;
import com.bralebex.floatpicture.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PicturesScreenTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static int background(View item) {
        return ((ColorDrawable) item.findViewById(R.id.picl_iteml).getBackground()).getColor();
    }

    /** Picks a picture in the gallery the screen opens; a null path cancels the pick. */
    private static void pick(favPic screen, String path) {
        screen.findViewById(R.id.pic_add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        if (path == null) {
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        } else {
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(MediaRows.add(path)));
        }
        idle();
    }

    @Test
    public void picturesArePickedToggledAndDeleted() throws Exception {
        MediaRows.serve();
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            paths[i] = picture(folder.getRoot(), "p" + i + ".png", 300, 200);
        }
        favPic screen = Robolectric.buildActivity(favPic.class).setup().get();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.pic_list);
        pick(screen, paths[0]);
        pick(screen, paths[1]);
        pick(screen, null);
        assertEquals(2, grid.getChildCount());
        assertEquals(2, picdb.getInstance(screen).getPicSet().size());
        assertNotNull(((android.widget.ImageView) grid.getChildAt(1).findViewById(R.id.picl_itemp)).getDrawable());

        View first = grid.getChildAt(0);
        first.findViewById(R.id.picl_itemp).performClick();
        assertEquals(Color.WHITE, background(first));
        assertEquals(1, picdb.getInstance(screen).getPicSet().size());
        first.findViewById(R.id.picl_itemp).performClick();
        assertEquals(screen.getResources().getColor(R.color.picitemlimb), background(first));
        assertEquals(2, picdb.getInstance(screen).getPicSet().size());

        first.findViewById(R.id.picl_itemb).performClick();
        idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(paths[1], picdb.getInstance(screen).getAll().get(0).path);
        assertEquals(1, picdb.getInstance(screen).getAll().size());
    }
}
