/*
 * Shows, resizes and closes the floating picture overlay through WindowManager, keeping all state
 * in static fields. createFloatPic reads the alignment, size-limit and close-button settings, maps
 * size limit and alignment to an internal limit mode, creates whichever of the window manager,
 * floatpic view and layout params is missing, adds the view and wires the close button. updatePic
 * fetches the next bitmap from picProvider, lets the view recompute its size, and shifts the
 * window in two modes so the bottom or right edge stays put. createFloatPic must run before
 * updatePic, which uses lp, displayer and myFloatPic.
 */
package com.bralebex.floatpicture.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bralebex.floatpicture.MainActivity;
import com.bralebex.floatpicture.R;
import com.bralebex.floatpicture.floatService;
import com.bralebex.floatpicture.storehelp;
import com.bralebex.floatpicture.v.floatpic;
import com.bralebex.floatpicture.windowuntil;
import com.bralebex.floatpicture.words.settingName;

public class windowHelper implements settingName{


    //限制的模式

    private final static int LIMITMODE_DOWNOPEN = 0;

    /**
     * The limit mode decides which side stays fixed when the picture changes size: UPOPEN keeps
     * the bottom edge and LEFTOPEN keeps the right edge; the other modes move neither x nor y.
     */
    private final static int LIMITMODE_UPOPEN = 1;

    private final static int LIMITMODE_RIGHTOPEN = 2;

    private final static int LIMITMODE_LEFTOPEN = 3;

    /**
     * Used when the size mode is neither the width limit nor the height limit.
     */
    private final static int LIMITMODE_STRICT = 4;

    private static WindowManager windowManager;

    private static floatpic myFloatPic;

    private static WindowManager.LayoutParams lp;

    //旧的高度和宽度

    private static int alignMode,sizeLimitMode,limitMode;
    private static int closebtn_style;//0:无背景,1:透明,2:全背景
    /**
     * The size recorded before each update, so updatePic can tell how far the window grew or
     * shrank.
     */
    private static int oldWidth, oldHeight;

    private static ImageView displayer;


    private static Bitmap bitmap;
    

    private static Context c;

    public static void createFloatPic(Context cs) {
        c = cs;

        storehelp sh=new storehelp(c,"main");


        closebtn_style=sh.getInt(SETTING_CLOSEBTN_STYLE);

        alignMode = sh.getInt(SETTING_ALIGN);

        sizeLimitMode=sh.getInt(SETTING_SIZEMODE);

        // Width-limited windows with ALIGN_BEGIN grow downward, otherwise upward; height-limited
        // windows grow right with ALIGN_BEGIN, otherwise left.
        if(sizeLimitMode==SIZELIMIT_W){
            if(alignMode==ALIGN_BEGIN){
                limitMode=LIMITMODE_DOWNOPEN;
            }else{
                limitMode=LIMITMODE_UPOPEN;
            }
        }else if(sizeLimitMode==SIZELIMIT_H){
            if(alignMode==ALIGN_BEGIN){
                limitMode=LIMITMODE_RIGHTOPEN;
            }else{
                limitMode=LIMITMODE_LEFTOPEN;
            }
        }else{
            limitMode=LIMITMODE_STRICT;
        }

        if (windowManager == null) {

            windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);


        }


        if (myFloatPic == null) {


            myFloatPic = new floatpic(c);


        }


        // lp survives removeFloatPic, so a later show reuses the last position and size written to
        // it.
        if (lp == null) {

            lp = new WindowManager.LayoutParams();


            lp.type = WindowManager.LayoutParams.TYPE_PHONE;


            lp.format = PixelFormat.RGBA_8888;


            // NOT_FOCUSABLE leaves input focus with the window below, and NOT_TOUCH_MODAL passes
            // touches outside the view to windows behind it.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


            lp.gravity = Gravity.LEFT | Gravity.TOP;

            //默认全部出现
            lp.width=myFloatPic.viewWidth;
            lp.height=myFloatPic.viewHeight;

            lp.x = 0;


            // The first showing starts at the left edge, half a screen height from the top.
            lp.y = windowuntil.getScreenH() / 2;


        }


        myFloatPic.setParams(lp);


        // Adding a view that is already attached fails, so removeFloatPic must run before calling
        // this again.
        windowManager.addView(myFloatPic, lp);


        // Must follow the creation of myFloatPic, because it looks up views inside it.
        initUI();


    }

    /**
     * Only the view is dropped; windowManager and lp stay for the next createFloatPic.
     */
    public static void removeFloatPic(){

        if(myFloatPic!=null){

            windowManager.removeView(myFloatPic);myFloatPic=null;

        }
    }

    /**
     * 更换图片
     */
    public static void updatePic(){

        // The size is read before updateSize so the shifts below can use the difference.
        oldWidth=myFloatPic.viewWidth;

        oldHeight=myFloatPic.viewHeight;

        bitmap=picProvider.getInstance().getBitmap();//new pic

        myFloatPic.updateSize();

        switch(limitMode){

            case LIMITMODE_DOWNOPEN:

                lp.height=myFloatPic.viewHeight;
                lp.width=myFloatPic.viewWidth;

                break;

            // Example: height 300 to 400 with y at 500 moves y to 400, so the bottom stays at 800.
            case LIMITMODE_UPOPEN:

                lp.width=myFloatPic.viewWidth;
                lp.height=myFloatPic.viewHeight;
                //位置大小变了,只移动图片的大小

                lp.y=lp.y+oldHeight-myFloatPic.viewHeight;

                break;

            case LIMITMODE_RIGHTOPEN:

                lp.height=myFloatPic.viewHeight;
                lp.width=myFloatPic.viewWidth;

                break;

            // Example: width 200 to 250 with x at 100 moves x to 50, so the right edge stays at
            // 300.
            case LIMITMODE_LEFTOPEN:

                lp.height=myFloatPic.viewHeight;
                lp.width=myFloatPic.viewWidth;
                //只变动可能超出右侧的部分,这个模式下只变动左右两侧

                lp.x=lp.x+oldWidth-myFloatPic.viewWidth;

                break;

            case LIMITMODE_STRICT:

                lp.height=myFloatPic.viewHeight;
                lp.width=myFloatPic.viewWidth;

                break;
        }

        // The window gets its new size and position before the new bitmap is shown.
        windowManager.updateViewLayout(myFloatPic, lp);

        displayer.setImageBitmap(bitmap);


    }

    private static void initUI() {

        displayer = (ImageView) myFloatPic.findViewById(R.id.fi);

        ImageView closeBtn=(ImageView) myFloatPic.findViewById(R.id.float_close);

        // Style 1 leaves the button clickable but invisible; style 2 swaps in the black icon;
        // style 0 keeps the layout's image.
        if(closebtn_style==1){

            closeBtn.setAlpha(0);

        }else if(closebtn_style==2){

            closeBtn.setImageResource(R.mipmap.ic_close_black_48dp);
        }
        // SIZELIMIT_WH crops the picture to fill the view; the other modes fit the whole picture
        // inside it.
        if(sizeLimitMode==SIZELIMIT_WH){

            displayer.setScaleType(ImageView.ScaleType.CENTER_CROP);

        }else{

            displayer.setScaleType(ImageView.ScaleType.FIT_CENTER);

        }

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends FLOAT_ACTION_TAG with state 1, then stops floatService; this handler does
                // not remove the window itself.
                Intent stateBroadcast = new Intent();

                stateBroadcast.setAction(MainActivity.FLOAT_ACTION_TAG);

                stateBroadcast.putExtra("state", 1);

                c.sendBroadcast(stateBroadcast);

                Intent stopIntent = new Intent(c, floatService.class);


                c.stopService(stopIntent);
            }
        });

        closeBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Frees picProvider's lists and bitmap before System.exit ends the process, so the
                // return value below has no effect.
                picProvider.getInstance().release();


                System.exit(0);

                return false;
            }

        });
    }

    /**
     * Follows myFloatPic only, which removeFloatPic sets to null.
     */
    public static boolean isShowing(){

        return myFloatPic!=null;

    }

    /**
     * This bitmap is the same object picProvider keeps as its current bitmap, so the overlay must
     * stop drawing it first.
     */
    public static void release(){

        if(bitmap!=null){
            bitmap.recycle();bitmap=null;
        }
    }

}
