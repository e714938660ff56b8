/*
 * Keeps the floating picture shown and refreshed on a fixed period while the service runs.
 * onStartCommand reads SETTING_UPDATE, in seconds, from the "main" store and starts a Timer whose
 * ticks post window work to a main-thread Handler. onDestroy cancels the timer, clears pending
 * posts and removes the window.
 */
package com.bralebex.floatpicture;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.bralebex.floatpicture.tools.picProvider;
import com.bralebex.floatpicture.tools.windowHelper;
import com.bralebex.floatpicture.words.settingName;

import java.util.Timer;
import java.util.TimerTask;

public class floatService extends Service {

    private Timer timer;
    /**
     * Made when the service is constructed on the main thread, so the posted runnables run there
     * rather than on the Timer thread.
     */
    private Handler handler = new Handler();


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //注册定时器
        storehelp sh = new storehelp(this, "main");
        picProvider.getInstance().init(this);
        long updateTime = (long)(sh.getF(settingName.SETTING_UPDATE) * 1000);
        // The timer is made only once, so a repeated start keeps the first period. A setting of
        // 3.0 seconds becomes 3000 ms, and the first tick runs at once.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new RefreshTask(), 0, updateTime);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        timer=null;
        // Window work that a refresh already posted would show the window again after removal.
        handler.removeCallbacksAndMessages(null);
        windowHelper.removeFloatPic();
        windowHelper.release();
    }

    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (!windowHelper.isShowing()) {
                // The create post is queued before the update post on the same handler, so the
                // window exists when updatePic runs.
                handler.post(new Runnable() {
                    public void run() {
                        windowHelper.createFloatPic(floatService.this);
                    }
                });
            }
            //更新图片
            handler.post(new Runnable() {
                public void run() {
                    windowHelper.updatePic();
                }
            });
        }
    }

}
