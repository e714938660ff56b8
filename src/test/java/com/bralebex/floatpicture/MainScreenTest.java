/*
 * Robolectric tests for MainActivity's settings screen. They cover the defaults stored on first
 * run, the ten-row list, and the prompts that pick a mode and open favPic or favAlb. They also
 * cover the choice, typed and slider dialogs that write to the "main" preferences, the options
 * menu and the navigation drawer. Results are checked by reading the preferences directly and by
 * rendering single rows from the list adapter. Row positions used here: 0 mode, 2 width "w", 5
 * update loop, 6 see-through amount, 8 play mode, 9 close button style.
 */
package com.bralebex.floatpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralebex.floatpicture.picc.favAlb;
import com.bralebex.floatpicture.picc.favPic;
import com.bralebex.floatpicture.picc.picdb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    private SharedPreferences store() {
        return app.getSharedPreferences("main", Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh row view from the adapter instead of reading an on-screen child, so it works
     * for rows that are not laid out.
     */
    private static String rowValue(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.mainList);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.svaluetext)).getText().toString();
    }

    private static void tapRow(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.mainList);
        // The position is also passed as the row id. Idling the looper lets the row's dialog
        // appear before the caller waits for it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** An album is stored, so no first-run prompt covers the screen. */
    private MainActivity launchWithoutPrompt() {
        // A stored album path counts as a source, so neither of the first-run prompts appears.
        store().edit().putString("usedalb", "/sdcard/DCIM").commit();
        return launchMain();
    }

    @Test
    public void firstRunStoresDefaultsAndListsTenRows() {
        MainActivity main = launchMain();
        // The expected values are computed here separately from MainActivity's own arithmetic.
        windowuntil.initScreen(app);
        int width = windowuntil.getScreenW();
        // The default height excludes the status bar and is divided as an int before the float
        // cast. For example, a 1920 pixel screen with a 72 pixel bar gives 1848 / 3 = 616, stored
        // as 616.0.
        int height = windowuntil.getScreenH() - windowuntil.getStatusBarHeight();
        SharedPreferences sp = store();
        assertEquals(1, sp.getInt("mode", -1));
        assertEquals(2, sp.getInt("sizemode", -1));
        assertEquals((float) (width / 2), sp.getFloat("w", -1), 0);
        assertEquals((float) (height / 3), sp.getFloat("l", -1), 0);
        assertEquals(0, sp.getInt("align", -1));
        assertEquals(3f, sp.getFloat("updateloop", -1), 0);
        assertEquals(0.3f, sp.getFloat("tr", -1), 0);
        assertEquals(2f, sp.getFloat("trl", -1), 0);
        assertEquals(2, sp.getInt("playmode", -1));

        ListView list = (ListView) main.findViewById(R.id.mainList);
        assertEquals(10, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(main.getString(R.string.sname_mode), ((TextView) row.findViewById(R.id.stitletext)).getText().toString());
        assertEquals(main.getString(R.string.sname_albmode), rowValue(main, 0));
        // The width row shows the stored float as text; for a 1080 pixel wide screen that is
        // "540.0".
        assertEquals((width / 2) + ".0", rowValue(main, 2));
        assertEquals("3.0s", rowValue(main, 5));
        // The see-through value is shown with two decimals, so 0.3 reads "0.30".
        assertEquals("0.30", rowValue(main, 6));
        assertEquals(main.getString(R.string.sname_closebtn_a), rowValue(main, 9));
    }

    @Test
    public void noPicturesNorAlbumPromptsForBoth() {
        MainActivity main = launchMain();
        // With neither pictures nor an album stored, one prompt offers both choices. The positive
        // button sets mode 0 and opens favPic; the negative button sets mode 1 and opens favAlb.
        AlertDialog prompt = (AlertDialog) waitForDialog();
        assertEquals(main.getString(R.string.has_no_pic_alb), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, store().getInt("mode", -1));
        assertEquals(main.getString(R.string.sname_picmode), rowValue(main, 0));
        assertEquals(favPic.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Choosing picture mode stored no picture, so a new launch prompts again.
        main = launchMain();
        prompt = (AlertDialog) waitForDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, store().getInt("mode", -1));
        assertEquals(favAlb.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void modeWithoutItsSourcePromptsAndNeutralSwitchesMode() {
        // Picture mode with only an album stored prompts about the missing pictures, and the
        // neutral button switches to album mode. The second half reverses this: a picture and no
        // album in album mode switches back to mode 0.
        store().edit().putInt("mode", 0).putString("usedalb", "/sdcard/DCIM").commit();
        MainActivity main = launchMain();
        AlertDialog prompt = (AlertDialog) waitForDialog();
        assertEquals(main.getString(R.string.has_no_pic), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(1, store().getInt("mode", -1));
        assertEquals(main.getString(R.string.sname_albmode), rowValue(main, 0));

        store().edit().remove("usedalb").commit();
        picdb.getInstance(app).insert("/sdcard/a.png", 1);
        main = launchMain();
        prompt = (AlertDialog) waitForDialog();
        assertEquals(main.getString(R.string.has_no_alb), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(0, store().getInt("mode", -1));
        assertEquals(main.getString(R.string.sname_picmode), rowValue(main, 0));
    }

    @Test
    public void closingDuringTheStartupPauseShowsNoPromptAndCrashesNothing() throws InterruptedException {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from any thread, so a loader thread that fails after the
        // screen is gone is recorded. The previous handler is restored in finally so that later
        // tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            ListView list = (ListView) screen.get().findViewById(R.id.mainList);
            waitFor(() -> list.getAdapter() != null);
            // The screen is torn down as soon as its list is bound, before any prompt, and
            // joinAppThreads waits for the loader threads to end.
            screen.pause().stop().destroy();
            joinAppThreads();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
        // Runs anything those threads posted, then checks that nothing crashed and that no dialog
        // was ever shown.
        idle();
        assertEquals(List.of(), crashes);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void choiceRowStoresThePickedIndex() {
        MainActivity main = launchWithoutPrompt();
        tapRow(main, 8);
        AlertDialog dialog = (AlertDialog) waitForDialog();
        ListView choices = dialog.getListView();
        // Three play modes are offered; index 0 is stored as playmode 0 and shown as the
        // sequential label.
        assertEquals(3, choices.getAdapter().getCount());
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, store().getInt("playmode", -1));
        assertEquals(main.getString(R.string.sname_playmode_seq), rowValue(main, 8));
    }

    @Test
    public void typedSettingIsStoredOnlyWhenValid() {
        MainActivity main = launchWithoutPrompt();
        float before = store().getFloat("w", -1);
        tapRow(main, 2);
        Dialog dialog = waitForDialog();
        EditText field = (EditText) dialog.findViewById(R.id.inputdialog_res);
        TextView hint = (TextView) dialog.findViewById(R.id.inputdialog_limit);
        View ok = dialog.findViewById(R.id.inputdialog_ok);
        // Only the lower bound is checked, because the upper bound depends on the screen.
        assertTrue(hint.getText().toString().startsWith("Range 100.0 - "));

        // 5 is below 100, so the hint turns red, the dialog stays open and nothing is stored.
        field.setText("5");
        ok.performClick();
        assertEquals(Color.RED, hint.getCurrentTextColor());
        assertTrue(dialog.isShowing());
        assertEquals(before, store().getFloat("w", -1), 0);

        // Empty input shows the e_regrex toast and leaves the stored value unchanged.
        field.setText("");
        ok.performClick();
        assertEquals(main.getString(R.string.e_regrex), ShadowToast.getTextOfLatestToast());
        assertEquals(before, store().getFloat("w", -1), 0);

        // The focus callbacks are run before the recommendation row is read, and the test expects
        // three buttons after them.
        dialog.onWindowFocusChanged(true);
        dialog.onWindowFocusChanged(false);
        LinearLayout recommends = (LinearLayout) dialog.findViewById(R.id.inputdialog_recommend);
        assertEquals(3, recommends.getChildCount());
        recommends.getChildAt(0).performClick();
        // The first recommendation is a quarter of the screen width, divided as an int: 1080 gives
        // "270.0".
        assertEquals(String.valueOf((float) (windowuntil.getScreenW() / 4)), field.getText().toString());
        // The history button restores the value that was stored before the dialog opened.
        dialog.findViewById(R.id.inputdialog_history).performClick();
        assertEquals(String.valueOf(before), field.getText().toString());

        field.setText("123");
        ok.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(123f, store().getFloat("w", -1), 0);
        assertEquals("123.0", rowValue(main, 2));
    }

    @Test
    public void seeThroughAmountComesFromTheBar() {
        // The slider works in hundredths, so 0.29 shows as progress 29, the third recommendation
        // 60 stands for 0.6, and 55 is saved as 0.55.
        store().edit().putFloat("tr", 0.29f).commit();
        MainActivity main = launchWithoutPrompt();
        tapRow(main, 6);
        Dialog dialog = waitForDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.seekdialog_res);
        assertEquals(29, bar.getProgress());
        assertEquals("Range 0.0 - 1:", ((TextView) dialog.findViewById(R.id.seekdialog_limit)).getText().toString());
        dialog.onWindowFocusChanged(true);
        dialog.onWindowFocusChanged(false);
        LinearLayout recommends = (LinearLayout) dialog.findViewById(R.id.seekdialog_recommend);
        assertEquals(3, recommends.getChildCount());
        recommends.getChildAt(2).performClick();
        assertEquals(60, bar.getProgress());
        dialog.findViewById(R.id.seekdialog_history).performClick();
        assertEquals(29, bar.getProgress());

        bar.setProgress(55);
        dialog.findViewById(R.id.seekdialog_ok).performClick();
        idle();
        assertEquals(0.55f, store().getFloat("tr", -1), 0);
        assertEquals("0.55", rowValue(main, 6));
    }

    @Test
    public void optionsMenuOpensAboutWithTheAppName() {
        MainActivity main = launchWithoutPrompt();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(about.class.getName(), started.getComponent().getClassName());
        about screen = Robolectric.buildActivity(about.class, started).setup().get();
        // The app name is expected as the first child of the content view.
        TextView name = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(main.getString(R.string.app_name), name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
    }

    /** The drawer slides as frames are drawn; the host draws one about every 16 ms. */
    private static void drawFrames(MainActivity main) {
        View screen = main.getWindow().getDecorView();
        // The canvas matches the window's decor view size, so each draw covers the whole screen.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 120 frames at 16 ms each advance about 1.9 seconds, enough for the drawer's slide to
        // finish.
        for (int i = 0; i < 120; i++) {
            shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    @Test
    public void drawerOpensTheScreensAndBackClosesItFirst() {
        MainActivity main = launchWithoutPrompt();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child; tapping it opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        drawFrames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the menu item as if it had been tapped.
        nav.getMenu().performIdentifierAction(R.id.nav_album, 0);
        assertEquals(favAlb.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_pic, 0);
        assertEquals(favPic.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // While the drawer is open, the first back press only closes it; the second one finishes
        // the activity.
        main.onBackPressed();
        drawFrames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
