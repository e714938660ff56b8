/*
 * Robolectric tests for the floating picture window. Each test writes settings straight into the
 * "main" preferences, taps the main screen's button and runs floatService through a
 * ServiceController. It then finds the floatpic view among the window manager's views and checks
 * the shown bitmap, window size, position, refresh order and touch behaviour. The refreshes helper
 * steps the main looper one task at a time and records each new bitmap, so refreshes that happen
 * quickly one after another are still seen one by one.
 */
package com.bralebex.floatpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralebex.floatpicture.picc.picdb;
import com.bralebex.floatpicture.tools.windowHelper;
import com.bralebex.floatpicture.v.floatpic;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FloatPictureTest extends AppTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServiceController<floatService> service;

    @After
    public void stopTimer() {
        // Destroys the service only while windowHelper still reports a window; tests that have
        // already stopped it skip this step.
        if (service != null && windowHelper.isShowing()) {
            service.destroy();
        }
    }

    /**
     * Takes key and value pairs. The runtime type of each value picks the editor call, so float
     * keys must be passed as 200f: a plain 200 would be stored with putInt.
     */
    private void settings(Object... keyValues) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences("main", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof Integer) {
                editor.putInt((String) keyValues[i], (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat((String) keyValues[i], (Float) value);
            } else {
                editor.putString((String) keyValues[i], (String) value);
            }
        }
        // commit writes at once, so the values are stored before the service reads them.
        editor.commit();
    }

    /** Taps the floating button with overlay permission and lets the host start the service. */
    private MainActivity startFloating() {
        MainActivity main = launchMain();
        // Overlay permission is granted before the tap, so the button starts the service instead
        // of showing the permission dialog.
        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.fab).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(floatService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the service is built from the captured
        // intent and gets one start command with flags 0 and start id 1.
        service = Robolectric.buildService(floatService.class, started).create().startCommand(0, 1);
        return main;
    }

    private static floatpic window() {
        ShadowWindowManagerImpl windows = Shadow.extract(
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        // Returns the first floatpic attached to the shadow window manager, or null once it has
        // been removed.
        for (View view : windows.getViews()) {
            if (view instanceof floatpic) {
                return (floatpic) view;
            }
        }
        return null;
    }

    private static Bitmap shownBitmap() {
        if (window() == null) {
            return null;
        }
        ImageView shown = (ImageView) window().findViewById(R.id.fi);
        // Returns null while the ImageView has no drawable; otherwise the drawable is expected to
        // be a BitmapDrawable.
        return shown.getDrawable() == null ? null : ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    private static WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) window().getLayoutParams();
    }

    /** The next n refreshes as "picture width x height / window width x height / x,y". */
    private static List<String> refreshes(int n) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        Bitmap last = null;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops after 20 seconds even if fewer than n refreshes were seen, and the caller's
        // assertEquals then fails on the shorter list.
        long end = System.currentTimeMillis() + 20000;
        while (seen.size() < n && System.currentTimeMillis() < end) {
            // The service controller may already have shown the first picture.
            Bitmap now = shownBitmap();
            // Compares by identity, so a bitmap is counted once however many loop passes it stays
            // on screen.
            if (now != null && now != last) {
                last = now;
                WindowManager.LayoutParams lp = params();
                seen.add(now.getWidth() + "x" + now.getHeight() + "/" + lp.width + "x" + lp.height + "/" + lp.x + "," + lp.y);
            } else if (looper.isIdle()) {
                Thread.sleep(2);
            } else {
                // Runs a single task, so each picture is sampled before the next refresh can
                // replace it.
                looper.runOneTask();
            }
        }
        return seen;
    }

    private static int fabIcon(MainActivity main) {
        // getCreatedFromResId gives the resource the drawable was loaded from, which the tests
        // compare with R.mipmap.start and R.mipmap.pause.
        return shadowOf(((ImageView) main.findViewById(R.id.fab)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutOverlayPermissionTheDialogSendsToSettingsAndNothingStarts() {
        MainActivity main = launchMain();
        // With no pictures or album stored, launch shows a prompt first; it is dismissed so the
        // next waitForDialog returns the permission dialog.
        waitForDialog().dismiss();
        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) waitForDialog();
        assertEquals(main.getString(R.string.aquirewindowper), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen is aimed at this app through a "package:" data URI.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(MainActivity.serviceflag);
    }

    @Test
    public void startShowsTheDefaultPictureAndBothWaysStopIt() {
        MainActivity main = startFloating();
        waitFor(() -> window() != null);
        assertEquals(R.mipmap.pause, fabIcon(main));
        Bitmap shown = shownBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) window().findViewById(R.id.fi)).getScaleType());
        // The screen is measured here only to get the expected width: half the screen, which is
        // the default "w" that MainActivity stores.
        windowuntil.initScreen(app);
        assertEquals(windowuntil.getScreenW() / 2, params().width);

        // A second tap while running asks the host to stop the service. Robolectric only records
        // that, so the test destroys the service itself.
        main.findViewById(R.id.fab).performClick();
        assertEquals(floatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        idle();
        assertNull(window());
        assertEquals(R.mipmap.start, fabIcon(main));

        // The second way to stop the window: its own close button.
        startFloating();
        waitFor(() -> window() != null);
        window().findViewById(R.id.float_close).performClick();
        idle();
        assertEquals(R.mipmap.start, fabIcon(main));
        assertFalse(MainActivity.serviceflag);
        assertEquals(floatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(window());
    }

    @Test
    public void picturesRefreshInOrderAtTheConfiguredWidth() throws Exception {
        File dir = folder.newFolder();
        // The readme.txt path is not a picture and unused.png is stored with 0, and neither shows
        // up in the expected list. With "w" at 200 each height follows the aspect ratio: 40x30
        // gives 200*30/40 = 150, 60x30 gives 100 and 80x30 gives 75. The fourth refresh wraps back
        // to a.png.
        picdb.getInstance(app).insert(new File(dir, "readme.txt").getPath(), 1);
        picdb.getInstance(app).insert(picture(dir, "a.png", 40, 30), 1);
        picdb.getInstance(app).insert(picture(dir, "b.png", 60, 30), 1);
        picdb.getInstance(app).insert(picture(dir, "unused.png", 90, 30), 0);
        picdb.getInstance(app).insert(picture(dir, "c.png", 80, 30), 1);
        // mode 0 plays the stored pictures, playmode 0 plays them in order, and sizemode 0 fixes
        // the width at "w". updateloop 0.1 is in seconds, so refreshes come quickly.
        settings("mode", 0, "playmode", 0, "sizemode", 0, "w", 200f, "updateloop", 0.1f);
        startFloating();
        List<String> seen = refreshes(4);
        // y is whatever the service chose; only x is fixed at 0.
        int y = params().y;
        assertEquals(List.of("40x30/200x150/0," + y, "60x30/200x100/0," + y, "80x30/200x75/0," + y, "40x30/200x150/0," + y), seen);
    }

    @Test
    public void randomWithoutRepeatsShowsEachPictureOnceARound() throws Exception {
        File dir = folder.newFolder();
        // Stores three pictures of widths 40, 60 and 80, so they can be told apart by size.
        for (int width = 40; width <= 80; width += 20) {
            picdb.getInstance(app).insert(picture(dir, width + ".png", width, 30), 1);
        }
        settings("mode", 0, "playmode", 2, "updateloop", 0.1f);
        startFloating();
        HashSet<String> round = new HashSet<>();
        for (String shown : refreshes(3)) {
            // The picture's size is the part before the first '/', and three different sizes mean
            // that no picture repeated within the round.
            round.add(shown.substring(0, shown.indexOf('/')));
        }
        assertEquals(3, round.size());
    }

    @Test
    public void albumModeSkipsNonImagesAndKeepsTheRightEdge() throws Exception {
        File album = folder.newFolder("album");
        picture(album, "wide.png", 60, 30);
        picture(album, "tall.jpg", 30, 60);
        new File(album, "notes.txt").createNewFile();
        // mode 1 plays the folder named by "usedalb". sizemode 1 fixes the height at "l" (120),
        // align 1 is checked through the right edge, and closebtnstyle 2 selects the black close
        // icon.
        settings("mode", 1, "usedalb", album.getAbsolutePath(), "playmode", 1, "sizemode", 1, "l", 120f,
                "align", 1, "closebtnstyle", 2, "updateloop", 0.1f);
        startFloating();
        HashSet<String> pictures = new HashSet<>();
        HashSet<Integer> rightEdges = new HashSet<>();
        // With height 120, the 60x30 picture gets a window 240 wide and the 30x60 picture a window
        // 60 wide. Every refresh must have that height, and x plus width must give the same right
        // edge for both.
        for (String shown : refreshes(12)) {
            String[] parts = shown.split("/");
            pictures.add(parts[0]);
            String[] size = parts[1].split("x");
            assertEquals("120", size[1]);
            rightEdges.add(Integer.parseInt(parts[2].split(",")[0]) + Integer.parseInt(size[0]));
        }
        assertEquals(new HashSet<>(List.of("60x30", "30x60")), pictures);
        assertEquals(1, rightEdges.size());
        ImageView close = (ImageView) window().findViewById(R.id.float_close);
        assertEquals(R.mipmap.ic_close_black_48dp, shadowOf(close.getDrawable()).getCreatedFromResId());
        assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) window().findViewById(R.id.fi)).getScaleType());
    }

    @Test
    public void tapMakesTheWindowSeeThroughForAWhileAndDragMovesIt() {
        // closebtnstyle 1 hides the close icon (alpha 0). "tr" is the alpha used after a tap and
        // "trl" is how many seconds that lasts.
        settings("closebtnstyle", 1, "tr", 0.4f, "trl", 1.5f);
        startFloating();
        waitFor(() -> window() != null);
        floatpic view = window();
        assertEquals(0, ((ImageView) view.findViewById(R.id.float_close)).getImageAlpha());
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point count as a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(0.4f, view.getAlpha(), 0);
        // At 1400 ms the 1.5 second period is still running; another 200 ms passes it, and the
        // alpha returns to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(0.4f, view.getAlpha(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1f, view.getAlpha(), 0);

        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Dragging from (10,10) to (60,110) moves the window by the pointer's travel: x ends at
        // 50, and y is 100 minus the status bar height.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 110, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 110, 0));
        assertEquals(50, params().x);
        assertEquals(100 - windowuntil.getStatusBarHeight(), params().y);
        // A drag, unlike a tap, leaves the window fully opaque.
        assertEquals(1f, view.getAlpha(), 0);
    }
}
