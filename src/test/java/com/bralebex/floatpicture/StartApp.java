/*
 * Launches the main activity, prints each settings row as "title = value", renders the activity's
 * window to a 480×800 PNG at target/main-screen.png, then waits for a dialog and prints its
 * message text. The rows are read through the adapter rather than the list's children, so they
 * print even before the list has laid anything out.
 */
package com.bralebex.floatpicture;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches MainActivity under Robolectric, prints the settings rows
 * and any prompt, and writes target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = launchMain();
        ListView list = (ListView) main.findViewById(R.id.mainList);
        System.out.println(main.getString(R.string.app_name) + " settings:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter inflate and bind a new row for every position,
            // independent of what the list itself shows.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.stitletext)).getText()
                    + " = " + ((TextView) row.findViewById(R.id.svaluetext)).getText());
        }
        View screen = main.getWindow().getDecorView();
        // EXACTLY specs force 480×800 whatever the window reports; measure and then layout must
        // run before draw, or the views keep zero size and nothing is painted.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        // The class-level NATIVE graphics mode makes this draw produce real pixels in the
        // ARGB_8888 bitmap.
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, so the target folder has to
        // exist there or the stream constructor throws.
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen picture: " + out.getAbsolutePath());
        Dialog prompt = waitForDialog();
        System.out.println("Prompt: " + ((TextView) prompt.findViewById(android.R.id.message)).getText());
    }
}
