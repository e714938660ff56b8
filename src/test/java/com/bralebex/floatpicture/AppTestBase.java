package com.bralebex.floatpicture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.bralebex.floatpicture.picc.picdb;
import com.bralebex.floatpicture.tools.picProvider;
import com.bralebex.floatpicture.tools.windowHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** A fresh process for each test: the app's singletons start empty, as they do on a device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic(picdb.class, "xpicdb");
        setStatic(picProvider.class, "mprovider");
        setStatic(windowHelper.class, "windowManager");
        setStatic(windowHelper.class, "myFloatPic");
        setStatic(windowHelper.class, "lp");
        MainActivity.serviceflag = false;
    }

    /** The settings loader threads of MainActivity end before the next test. */
    @After
    public void joinAppThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("com.bralebex")) {
                thread.join(5000);
            }
        }
    }

    private static void setStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Writes a real PNG picture of the given size and returns its path. */
    public static String picture(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's own threads post to it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Launches the main screen and waits until its settings list is bound. */
    public static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.mainList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        return main;
    }

    public static Dialog waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
