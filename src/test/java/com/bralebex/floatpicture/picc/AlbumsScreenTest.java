/*
 * Tests the favAlb album screen against the fake media store that MediaRows serves, reset before
 * each test. The first test denies storage access, grants it through the screen's grant button,
 * and checks that albums are listed newest first. It then checks that exactly one album is marked
 * at a time, that the mark is saved to the "main" preferences and restored on relaunch, and that
 * removing the marked album's files clears the mark on screen while the saved value stays. The
 * second test makes the provider return no cursor and expects the error text.
 */
package com.bralebex.floatpicture.picc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bralebex.floatpicture.AppTestBase;
import com.bralebex.floatpicture.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class AlbumsScreenTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Passed back as the permissions array when a request result is delivered.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void mediaStore() {
        MediaRows.serve();
    }

    /**
     * Robolectric shows no permission prompt, so this checks that the screen's latest request used
     * code 23 and then answers it directly; idling lets the screen react to the answer.
     */
    private static void answerPermission(favAlb screen, int result) {
        assertEquals(23, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(23, STORAGE, new int[]{result});
        idle();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Polls until the adapter exists and holds exactly the expected number of albums, so callers
     * can also wait for a list to shrink.
     */
    private static ListView loadedList(favAlb screen, int albums) {
        ListView list = (ListView) screen.findViewById(R.id.alb_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == albums);
        return list;
    }

    /**
     * Reads the checkbox from a freshly bound row, so it reflects the adapter's current state.
     */
    private static boolean marked(ListView list, int position) {
        return ((CheckBox) row(list, position).findViewById(R.id.albi_isused)).isChecked();
    }

    @Test
    public void albumsAreListedNewestFirstAndTheMarkedOneIsKept() throws Exception {
        // Row ids follow insertion order: Alpha's picture is 1, Beta's are 2 and 3, and the Gone
        // row is 4.
        File alpha = folder.newFolder("Alpha");
        File beta = folder.newFolder("Beta");
        for (File image : new File[]{new File(alpha, "1.png"), new File(beta, "2.png"), new File(beta, "3.jpg")}) {
            assertTrue(image.createNewFile());
            MediaRows.add(image.getAbsolutePath());
        }
        // This file is never created; the test expects two albums, so the Gone folder is not
        // listed.
        MediaRows.add(folder.getRoot() + "/Gone/4.png");

        ActivityController<favAlb> controller = Robolectric.buildActivity(favAlb.class).setup();
        favAlb screen = controller.get();
        // After a denial, both the request text and the grant button are visible.
        answerPermission(screen, PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alb_request_permission).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.alb_grant_permission).getVisibility());

        // Granting in the shadow first lets the new request started by the grant button succeed;
        // answerPermission checks again that it used code 23.
        shadowOf(app).grantPermissions(STORAGE);
        screen.findViewById(R.id.alb_grant_permission).performClick();
        answerPermission(screen, PackageManager.PERMISSION_GRANTED);
        ListView list = loadedList(screen, 2);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.alb_request_permission).getVisibility());
        assertEquals("Beta", ((TextView) row(list, 0).findViewById(R.id.albi_name)).getText().toString());
        assertEquals("Alpha", ((TextView) row(list, 1).findViewById(R.id.albi_name)).getText().toString());

        // Marking Alpha and then Beta leaves only Beta marked.
        list.performItemClick(row(list, 1), 1, 1);
        assertTrue(marked(list, 1));
        list.performItemClick(row(list, 0), 0, 0);
        assertTrue(marked(list, 0));
        assertFalse(marked(list, 1));
        // The preferences are read only after the activity has paused, stopped and been destroyed.
        controller.pause().stop().destroy();

        SharedPreferences store = app.getSharedPreferences("main", Context.MODE_PRIVATE);
        assertEquals(beta.getAbsolutePath(), store.getString("usedalb", null));
        assertEquals("Beta", store.getString("usedalbname", null));

        // A fresh activity shows Beta, at position 0, marked again.
        controller = Robolectric.buildActivity(favAlb.class).setup();
        list = loadedList(controller.get(), 2);
        assertTrue(marked(list, 0));
        assertFalse(marked(list, 1));

        // The marked album's pictures go while the screen is shown: none stays marked or is saved.
        assertTrue(new File(beta, "2.png").delete() && new File(beta, "3.jpg").delete());
        // Id 2 is one of Beta's rows; the change notice makes the screen reload, and with both of
        // Beta's files gone only Alpha remains, at position 0 and unmarked.
        app.getContentResolver().notifyChange(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), null);
        list = loadedList(controller.get(), 1);
        assertFalse(marked(list, 0));
        controller.pause().stop().destroy();
        // The saved path still names Beta after this second activity is destroyed.
        assertEquals(beta.getAbsolutePath(), store.getString("usedalb", null));

        // Main is launched after its background threads are joined and the looper is idled, and
        // the test then expects no dialog at all.
        launchMain();
        joinAppThreads();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noCursorShowsTheErrorText() {
        // The provider will return null from every query.
        MediaRows.unavailable = true;
        // Granted up front, so the screen queries at once without a permission exchange.
        shadowOf(app).grantPermissions(STORAGE);
        favAlb screen = Robolectric.buildActivity(favAlb.class).setup().get();
        TextView error = (TextView) screen.findViewById(R.id.alb_text_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.alb_error), error.getText().toString());
    }
}
