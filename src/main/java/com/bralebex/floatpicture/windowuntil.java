/*
 * Caches display sizes in static fields. Every getter returns 0 until initScreen has run at least
 * once; favPic calls it in onCreate before its grid is built.
 */
package com.bralebex.floatpicture;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and status bar height in pixels, read once by initScreen.
 */
public class windowuntil {

    private static int screenW, screenH, statusBarHeight;

    public static void initScreen(Context c) {
        Resources res = c.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // The size is read at call time, so it matches the orientation the device is in when
        // initScreen runs.
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
        // Looks up the platform dimension by name. getIdentifier returns 0 when it is not found,
        // and the height then stays 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getScreenW() {
        return screenW;
    }

    public static int getScreenH() {
        return screenH;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }
}
