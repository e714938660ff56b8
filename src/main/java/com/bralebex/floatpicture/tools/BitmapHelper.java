/*
 * Decodes a scaled-down Bitmap from a file path or a drawable resource in two passes. The first
 * pass, with inJustDecodeBounds, reads only the image size; a sample size is computed from it; the
 * second pass decodes the pixels at that reduction. The limit mode chooses whether the width
 * ratio, the height ratio or the smaller of the two sets the sample size.
 */
package com.bralebex.floatpicture.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 获取按比例缩放的bitmap对象
 */

public class BitmapHelper {

    public final static int LIMIT_MODE_W = 0;

    public final static int LIMIT_MODE_H = 1;

    /**
     * Any mode other than W or H takes this branch.
     */
    public final static int LIMIT_MODE_MIN = 2;

    /**
     * @param limitMode     -mode:限制宽度或者高度或者自动
     * @param validWidth    -w:限制宽度
     * @param validHeight  -h::限制高度
     * @param path          -path:图片绝对路径
     * @return 返回Bitmap对象
     */
    public static Bitmap getBitmap(int limitMode,int validWidth,int validHeight,String path){

        BitmapFactory.Options op=new BitmapFactory.Options();

        op.inJustDecodeBounds=true;

        BitmapFactory.decodeFile(path,op);

        int sampleSize;

        if(limitMode==LIMIT_MODE_W){
            // Integer division rounds down: 4000 wide into 1080 gives 3. An image smaller than the
            // limit gives 0 and decodes unreduced. A zero limit makes the division throw.
            sampleSize=op.outWidth/validWidth;

        }else if (limitMode==LIMIT_MODE_H){
            sampleSize=op.outHeight/validHeight;

        }else{
            int w=op.outWidth/validWidth;
            int h=op.outHeight/validHeight;
            // The smaller ratio keeps both sides at or above their limits: 4000x3000 into
            // 1000x1000 gives w=4, h=3, so sample 3.
            sampleSize=w<h?w:h;

        }

        // Must be cleared, or the second decode would again return only bounds.
        op.inJustDecodeBounds=false;

        op.inSampleSize=sampleSize;

        return BitmapFactory.decodeFile(path,op);

    }


    /**
     * Same two-pass calculation as the path version, with sizes taken from a resource.
     */
    public static Bitmap getBitmap(Context c,int limitMode,int validWidth,int validHeight,int resID){

        BitmapFactory.Options op=new BitmapFactory.Options();

        op.inJustDecodeBounds=true;

        BitmapFactory.decodeResource(c.getResources(),resID,op);

        int sampleSize;

        if(limitMode==LIMIT_MODE_W){
            sampleSize=op.outWidth/validWidth;

        }else if (limitMode==LIMIT_MODE_H){
            sampleSize=op.outHeight/validHeight;

        }else{
            int w=op.outWidth/validWidth;
            int h=op.outHeight/validHeight;
            sampleSize=w<h?w:h;

        }

        op.inJustDecodeBounds=false;

        op.inSampleSize=sampleSize;

        return BitmapFactory.decodeResource(c.getResources(),resID,op);

    }
}
