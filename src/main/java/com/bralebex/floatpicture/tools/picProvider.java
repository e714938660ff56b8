/*
 * Supplies the next picture for the floating window as a scaled Bitmap. init reads settings from
 * storehelp "main" and loads candidate paths, either from picdb or by listing an album folder.
 * getBitmap then picks a path by play mode (in order, random with repeats, or random without
 * repeats), drops paths that lack an image suffix along the way, and decodes the pick through
 * BitmapHelper, falling back to the bundled sakura image. One shared instance holds the lists, the
 * cursor and the current bitmap. init must run before getBitmap, and release clears everything and
 * forgets the instance.
 */
package com.bralebex.floatpicture.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bralebex.floatpicture.R;
import com.bralebex.floatpicture.picc.picdb;
import com.bralebex.floatpicture.storehelp;
import com.bralebex.floatpicture.words.settingName;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class picProvider {

    /**
     * A marker, not a file: getBitmap compares currentPic with it and decodes the bundled image
     * instead.
     */
    public final static String DEFAULT_PATH="default";
    /**
     * 需要显示的图片,存入路径
     */
    private ArrayList<String> picSet;

    /**
     * 根据设置信息决定播放或者随机播放，默认按添加顺序，播放后就循环
     * 随机播放可选择是否放回
     * 开始播放规则:默认按添加点顺序播放
     * 0:按照添加顺序播放,游标2:不放回
     * 1.随机放回播放:放回,游标不变
     * */
    private int playmode;

    /**
     * 因为有可能会出现删掉后游标还过期的情况，需要核查
     */
    private int currentPlay;

    /**
     * 准备显示的图片的路径
     */
    private String currentPic;


    /**
     * 在不放回播放的时候需要,情动用这个表存储随机过的图片
     */
    private ArrayList<String> usedPics;

    /**
     * 伪单例模式
     */
    private static picProvider mprovider;

    /**
     * After release sets mprovider to null, the next call builds a new instance that needs init
     * again.
     */
    public static picProvider getInstance(){

        if(mprovider==null){
            mprovider=new picProvider();
        }

        return mprovider;
    }

    /**
     * 限制尺寸所需要的变量
     * */

    private int limitMode,validWidth,validHeight;

    private Resources res;

    private Context c;


    /**
     * 当播放模式为随机播放时需要改变范围，可以使用Random
     * */

    private Random random;


    /**
     * 因为要根据图片尺寸，所以最好保存bitmap图片
     * */
    private Bitmap currentBitmap;


    private picProvider(){

    }

    public void init(Context c){

        this.c=c;

        res=c.getResources();

        currentPlay=0;

        currentPic=DEFAULT_PATH;

        //随机数产生

        random=new Random(System.currentTimeMillis());

        storehelp sh=new storehelp(c,"main");

        //初始化图片数据

        int mode=sh.getInt(settingName.SETTING_MODE);

        playmode=sh.getInt(settingName.SETTING_PLAYMODE);

        limitMode=sh.getInt(settingName.SETTING_SIZEMODE);

        // The stored floats are truncated to int; SETTING_L becomes the height limit and SETTING_W
        // the width limit, and BitmapHelper divides by both.
        validHeight=(int)sh.getF(settingName.SETTING_L);

        validWidth=(int)sh.getF(settingName.SETTING_W);

        //读库

        if(mode==settingName.MODE_PIC){//单独添加模式
            // Picture mode reads paths from picdb; otherwise the album folder saved under
            // "usedalb" is listed if it exists and is a directory.
            picSet=picdb.getInstance(c).getPicSet();

        }else if(sh.con("usedalb")){//相册模式
            String albPath=sh.getS("usedalb");
            File all_img_dir=new File(albPath);
            if(all_img_dir.exists()&&all_img_dir.isDirectory()){
                picSet=new ArrayList<String>();
                String[]temp_img_names=all_img_dir.list();
                // Every directory entry is added, including non-images. These are filtered out
                // only when picked, by isPicture. An unreadable folder lists nothing.
                if(temp_img_names!=null)
                for(String temp_name:temp_img_names)
                    picSet.add(albPath+"/"+temp_name);
            }
        }
        // An empty list, rather than null, lets getPath's size check skip picking, so getBitmap
        // falls back to the default image.
        if(picSet==null)
            picSet=new ArrayList<String>();

        usedPics=new ArrayList<String>();


    }

    /**
     * With an empty list currentPic keeps its last value, which is DEFAULT_PATH right after init.
     */
    private void getPath(){

        if(picSet.size()>0){


            switch (playmode){

                case settingName.PLAYMODE_SEQUENCE:

                    currentPic=getTurnPath();

                    break;

                case settingName.PLAYMODE_RAN:

                    currentPic=getRanPath();

                    break;

                case settingName.PLAYMODE_RAN_NOD:

                    currentPic=getRanPathNoD();

                    break;

                default:

                    currentPic=DEFAULT_PATH;

                    break;
            }
        }
    }

    /**
     * 按序播放
     * @return
     */
    private String getTurnPath(){

        String setPath;

        // Wraps the cursor: with 3 paths, after indices 0, 1 and 2 it reaches 3 and resets to 0,
        // so playback loops.
        if(currentPlay>=picSet.size()){
            currentPlay=0;
        }

        // The post-increment leaves the cursor on the next entry for the following call.
        currentPic=picSet.get(currentPlay++);

        if(isPicture(currentPic))
            setPath= currentPic;
        else{
            // A non-image path is dropped from the set, the cursor steps back onto its slot, and
            // the search recurses. Each recursion removes one entry, so it ends at the latest when
            // the set is empty.
            picSet.remove(currentPic);
            currentPlay--;

            if(picSet.size()<=0){

                setPath= DEFAULT_PATH;

            }else{

                setPath= getTurnPath();

            }

        }

        return setPath;

    }

    /**
     * 可以重复的随机播放
     * @return
     */
    private String getRanPath(){

        String setPath;

        // nextInt needs a positive bound; callers reach this only with a non-empty list.
        currentPlay = random.nextInt(picSet.size());

        currentPic = picSet.get(currentPlay);

        if(isPicture(currentPic)){

            setPath= currentPic;

        }else {

            // The bad path is removed for good, so later random picks cannot hit it again.
            picSet.remove(currentPic);

            //表为空

            if (picSet.size() <= 0) {

                setPath= DEFAULT_PATH;

            } else {

                setPath= getRanPath();
            }
        }

        return setPath;
    }

    /**
     * 不重复播放的随机播放
     * @return
     */
    private String getRanPathNoD(){

        String setPath;

        // Picks only among paths not shown in this round; shown paths move to usedPics.
        currentPlay = random.nextInt(picSet.size());

        currentPic = picSet.get(currentPlay);

        if(isPicture(currentPic)){

            // Example: with A, B and C, after A and C are shown picSet holds B and usedPics holds
            // A and C; showing B empties picSet, so all three move back and a new round starts.
            usedPics.add(picSet.remove(currentPlay));

            //当原表的为空的时候

            if(picSet.size()<=0&&usedPics.size()>0){

                picSet.addAll(usedPics);

                usedPics.clear();

            }

            setPath = currentPic;

        }else{

            // If dropping the path empties picSet while shown images remain, the list is refilled
            // before recursing, so the default path is used only when no image path is left.
            picSet.remove(currentPic);

            //当原表的为空的时候

            if(picSet.size()<=0&&usedPics.size()>0){

                picSet.addAll(usedPics);

                usedPics.clear();

            }

            //表为空

            if(picSet.size()<=0){

                setPath = DEFAULT_PATH;

            }else{

                setPath = getRanPathNoD();

            }
        }

        return setPath;
    }

    /**
     * The suffix test is case-sensitive, so ".JPG" counts as a non-picture and gets dropped.
     */
    private boolean isPicture(String pPath){

        return pPath.endsWith(".jpg")||pPath.endsWith(".png")||pPath.endsWith(".gif")||pPath.endsWith(".jpeg");

    }

    /**
     * 获取bitmap对象,预先加一个缺省图片
     */

    public Bitmap getBitmap(){

        // getPath sets currentPic before it is decoded below.
        getPath();

        if(currentPic.equals(DEFAULT_PATH)){

            currentBitmap= BitmapHelper.getBitmap(c, limitMode, validWidth, validHeight, R.mipmap.sakura);

        }else{

            currentBitmap = BitmapHelper.getBitmap(limitMode, validWidth, validHeight, currentPic);

        }

        // decodeFile returns null for a file it cannot read or decode, so such a path still yields
        // the default image.
        if(currentBitmap==null){

            currentBitmap=BitmapHelper.getBitmap(c, limitMode, validWidth, validHeight, R.mipmap.sakura);

        }

        return currentBitmap;

    }

    /**
     * Returns {width, height} of the last bitmap from getBitmap; before any, it decodes the
     * default image at full size.
     */
    public float[] getsize(){

        if(currentBitmap==null)
            currentBitmap=BitmapFactory.decodeResource(res,R.mipmap.sakura);

        return new float[]{currentBitmap.getWidth(),currentBitmap.getHeight()};

    }

    /**
     * The recycled bitmap is the same object getBitmap handed out, so any view still drawing it
     * must drop it first.
     */
    public void release(){

        if(picSet!=null){
            picSet.clear();picSet=null;
        }

        if(usedPics!=null){

            usedPics.clear();usedPics=null;

        }

        if(currentBitmap!=null){

            currentBitmap.recycle();currentBitmap=null;

        }

        mprovider=null;

    }
}
