/*
 * Decodes an image file at a reduced size, based on about a third of the screen width, into an
 * ImageView. If decoding fails, a bundled mipmap is shown instead.
 */
package com.bralebex.floatpicture.picc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bralebex.floatpicture.R;
import com.bralebex.floatpicture.windowuntil;

public class bitmaploader {
    public static void setwBitmap(Context c, ImageView imageView, String path){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // This first pass reads only the dimensions into opt.outWidth and allocates no pixels.
        BitmapFactory.decodeFile(path, opt);
        int iw = (int) c.getResources().getDimension(R.dimen.favpicItemp);
        int validwidth =  windowuntil.getScreenW() / 3 - iw * 3;
        int picwidth = opt.outWidth;
        // Integer ratio, e.g. a 1080 px screen with 10 px spacing gives 360 - 30 = 330, and a 4000
        // px wide image gives 12; the decoder treats values below 1 as 1.
        int scale = picwidth / validwidth;
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = scale;
        Bitmap bm = BitmapFactory.decodeFile(path, opt);
        if (bm == null) {
            bm = BitmapFactory.decodeResource(c.getResources(), R.mipmap.sakura);
        }
        imageView.setImageBitmap(bm);
    }
}
