/*
 * Tests the favPic screen. Pictures are picked by answering its ACTION_PICK request with Uris that
 * MediaRows resolves to real files. The test checks that the grid and the picdb set stay in step
 * when a picture's use is toggled by tapping it and when a picture is deleted. It also checks that
 * a recycled item view shows the next picked picture with the used color.
 */
package com.bralebex.floatpicture.picc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bralebex.floatpicture.AppTestBase;
import com.bralebex.floatpicture.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

public class PicturesScreenTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The cast assumes the item's background is a plain ColorDrawable.
     */
    private static int background(View item) {
        return ((ColorDrawable) item.findViewById(R.id.picl_iteml).getBackground()).getColor();
    }

    /** Picks a picture in the gallery the screen opens; a null path cancels the pick. */
    private static void pick(favPic screen, String path) {
        // The add button must start an ACTION_PICK for a result; the test answers that request
        // itself instead of running a gallery.
        screen.findViewById(R.id.pic_add).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        if (path == null) {
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        } else {
            // Adding the path to the provider first gives the returned Uri a row that resolves
            // back to that file.
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(MediaRows.add(path)));
        }
        idle();
    }

    @Test
    public void picturesArePickedToggledAndDeleted() throws Exception {
        MediaRows.serve();
        String[] paths = new String[4];
        for (int i = 0; i < 4; i++) {
            // Four files are made, but only three are picked before the cancel; the fourth is kept
            // for the last pick.
            paths[i] = picture(folder.getRoot(), "p" + i + ".png", 300, 200);
        }
        favPic screen = Robolectric.buildActivity(favPic.class).setup().get();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.pic_list);
        for (int i = 0; i < 3; i++) {
            pick(screen, paths[i]);
        }
        // A canceled pick adds nothing, so the grid and the set both hold 3.
        pick(screen, null);
        assertEquals(3, grid.getChildCount());
        assertEquals(3, picdb.getInstance(screen).getPicSet().size());
        assertNotNull(((android.widget.ImageView) grid.getChildAt(1).findViewById(R.id.picl_itemp)).getDrawable());

        // The picitemlimb color marks a used picture: the first tap turns the item white and drops
        // the set from 3 to 2, and the second restores the color and the count of 3.
        int used = screen.getResources().getColor(R.color.picitemlimb);
        View first = grid.getChildAt(0);
        first.findViewById(R.id.picl_itemp).performClick();
        assertEquals(Color.WHITE, background(first));
        assertEquals(2, picdb.getInstance(screen).getPicSet().size());
        first.findViewById(R.id.picl_itemp).performClick();
        assertEquals(used, background(first));
        assertEquals(3, picdb.getInstance(screen).getPicSet().size());

        // The second delete tap comes before the grid lays out again.
        View second = grid.getChildAt(1);
        // The second picture is first tapped out of use, then its delete button is tapped twice.
        second.findViewById(R.id.picl_itemp).performClick();
        second.findViewById(R.id.picl_itemb).performClick();
        second.findViewById(R.id.picl_itemb).performClick();
        // Advancing the main looper by one second runs the work that was posted or delayed up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, grid.getAdapter().getItemCount());
        // Only p1 is gone: the repeated delete tap removed no second entry, and the remaining rows
        // keep their order.
        assertEquals(List.of(paths[0], paths[2]), picdb.getInstance(screen).getPicSet());
        assertEquals(paths[2], picdb.getInstance(screen).getAll().get(1).path);

        // The deleted row's white view comes back for the next pick, a used picture.
        pick(screen, paths[3]);
        // All three items show the used color, so the view that was white when its row was deleted
        // is redrawn for the newly picked p3.
        assertEquals(List.of(used, used, used), List.of(background(grid.getChildAt(0)), background(grid.getChildAt(1)), background(grid.getChildAt(2))));
    }
}
