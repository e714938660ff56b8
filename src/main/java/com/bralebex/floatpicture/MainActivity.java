/*
 * Main screen that starts or stops the floating picture service from the action button, lists the
 * editable settings, and asks the user to pick pictures or an album when none are set. onCreate
 * builds a UI-thread Handler and then starts the initlist thread. That thread writes default
 * settings into the "main" storehelp, fills setlist, and posts message codes back so the adapter
 * and the prompt dialogs are made on the UI thread. Handler codes 0 and 1 set the pause and start
 * icons, 2 builds the adapter, and 3 to 5 show the prompts. The static serviceflag records whether
 * the service is running; the action button, openWindow, onStart and the broadcast receiver all
 * set it.
 */
package com.bralebex.floatpicture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.bralebex.floatpicture.a.settingLa;
import com.bralebex.floatpicture.bean.limit;
import com.bralebex.floatpicture.bean.setItemInput;
import com.bralebex.floatpicture.bean.setItemSeek;
import com.bralebex.floatpicture.bean.setItemSelect;
import com.bralebex.floatpicture.bean.setli;
import com.bralebex.floatpicture.picc.favAlb;
import com.bralebex.floatpicture.picc.favPic;
import com.bralebex.floatpicture.picc.picdb;
import com.bralebex.floatpicture.tools.windowHelper;
import com.bralebex.floatpicture.words.settingName;

import ezy.assist.compat.SettingsCompat;

import java.util.ArrayList;

/**
 * Implementing settingName brings the SETTING_ keys and the mode, align, size-limit and play-mode
 * values into scope without qualification.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, settingName {

    //启动后台程序状态变化动作
    public static final String FLOAT_ACTION_TAG="com.bralebex.floatpicture.floatState";

    //设置列表
    private ListView mainList;

    //handler
    public Handler mhandler;

    //列表适配器
    private settingLa adapter;

    //设置列表
    private ArrayList<setli> setlist = new ArrayList<setli>();

    //资源引用
    private Resources res;

    //SharedPreference仓库
    private storehelp sh;

    //handler提供的message
    private Message message;

    //广播监听器
    private floatStateMonitor monitor;

    //服务启动与停止标记
    public static boolean serviceflag = false;

    /**
     * The handler must be assigned before initlist starts, because that thread posts to mhandler.
     * The adapter exists only once message 2 has been handled, which is why the list update
     * callback checks it for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //初始化控件
        mainList = (ListView)findViewById(R.id.mainList);
        // The store name "main" is the same one floatService and mSettingListen open, so the
        // defaults written here are what the service reads and what the setting dialogs overwrite.
        sh=new storehelp(this, "main");
        res = getResources();

        //悬浮按钮
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // serviceflag decides the action. When it is true, the service is stopped and the
                // icon is reset through handler code 1; otherwise openWindow does the permission
                // check and the start.
                if (serviceflag) {
                    //如果已经启动服务，则改为关闭动作
                    Intent stopIntent = new Intent(MainActivity.this, floatService.class);
                    MainActivity.this.stopService(stopIntent);
                    message = mhandler.obtainMessage();
                    message.what = 1;
                    message.sendToTarget();
                    serviceflag = false;
                } else {
                    //启动后台服务
                    openWindow();
                }
            }
        });
        // Created on the UI thread with no Looper argument, so handleMessage runs there even for
        // messages sent from the initlist thread; unknown codes fall to the default branch and are
        // ignored.
        mhandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 2:
                    //初始化列表
                    adapter = new settingLa(MainActivity.this, setlist);
                    mainList.setAdapter(adapter);
                    break;
                case 1:
                    //结束动作
                    fab.setImageResource(R.mipmap.start);
                    break;
                case 0:
                    fab.setImageResource(R.mipmap.pause);
                    break;
                case 3:
                    showChoosePoA();
                    break;
                case 4:
                    showChoosePic();
                    break;
                case 5:
                    showChooseAlb();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
        //初始化列表
        new initlist().start();

        //侧边栏
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //设置列表Item监听器
        mSettingListen settingListen = new mSettingListen(MainActivity.this, setlist);
        settingListen.setUpdater(new mSettingListen.onListUpdate() {
            @Override
            public void onListDataUpdate() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        mainList.setOnItemClickListener(settingListen);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // action_settings opens the about screen; every item, matched or not, is still passed
            // on to the superclass handler.
            case R.id.action_settings:
                //启动关于
                Intent aboutIntent = new Intent(this, about.class);
                startActivity(aboutIntent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Only the picture and album items start a screen, but any item closes the drawer and is
        // reported as handled.
        switch (id) {
            case R.id.nav_pic:
                Intent intent1 = new Intent(this, favPic.class);
                startActivity(intent1);
                break;
            case R.id.nav_album:
                Intent intent2 = new Intent(this, favAlb.class);
                startActivity(intent2);
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //初始化设置列表
    class initlist extends Thread {
        /**
         * Runs off the UI thread, so it reaches the views only through mhandler. Each default is
         * written only when its key is absent, so values the user already saved survive a restart.
         */
        @Override
        public void run() {
            //获取窗口数据
            windowuntil.initScreen(MainActivity.this);
            int width = windowuntil.getScreenW();
            // The height excludes the status bar. For example, a 1920 pixel screen with a 72 pixel
            // bar gives 1848, and the default SETTING_L becomes 1848 / 3 = 616.
            int height = windowuntil.getScreenH() - windowuntil.getStatusBarHeight();
            String[] modelist = new String[2];
            String[] sizelimitlist = new String[3];
            String[] alignmodelist = new String[2];
            String[] playmode_list = new String[3];
            String[] closebtn_styles = new String[3];

            //初始化各项配置
            if (!sh.con(SETTING_MODE)) {
                sh.put(SETTING_MODE, MODE_ALB);
            }
            if (!sh.con(SETTING_SIZEMODE)) {
                sh.put(SETTING_SIZEMODE, SIZELIMIT_WH);
            }
            if (!sh.con(SETTING_W)) {
                // The integer division happens before the cast, so a width of 1081 stores 540.0,
                // the same as a width of 1080.
                sh.put(SETTING_W, (float)(width / 2));
            }
            if (!sh.con(SETTING_L)) {
                sh.put(SETTING_L, (float)(height / 3));
            }
            if (!sh.con(SETTING_ALIGN)) {
                sh.put(SETTING_ALIGN, ALIGN_BEGIN);
            }
            if (!sh.con(SETTING_UPDATE)) {
                // Stored in seconds; floatService multiplies it by 1000 to get the timer period in
                // milliseconds.
                sh.put(SETTING_UPDATE, 3.0f);
            }
            if (!sh.con(SETTING_ALPHA)) {
                sh.put(SETTING_ALPHA, 0.3f);
            }
            if (!sh.con(SETTING_ALPHALONG)) {
                sh.put(SETTING_ALPHALONG, 2f);
            }
            if (!sh.con(SETTING_PLAYMODE)) {
                sh.put(SETTING_PLAYMODE, PLAYMODE_RAN_NOD);
            }


            // A select item's stored int is used as the index into its label array: mSettingListen
            // passes it to setSingleChoiceItems and saves the chosen index. These arrays must
            // therefore keep their order.
            modelist[0] = res.getString(R.string.sname_picmode);
            modelist[1] = res.getString(R.string.sname_albmode);
            sizelimitlist[0] = res.getString(R.string.sname_limitmode_w);
            sizelimitlist[1] = res.getString(R.string.sname_limitmode_h);
            sizelimitlist[2] = res.getString(R.string.sname_limitmode_all);
            alignmodelist[0] = res.getString(R.string.sname_alignmode_start);
            alignmodelist[1] = res.getString(R.string.sname_alignmode_bottom);
            playmode_list[0] = res.getString(R.string.sname_playmode_seq);
            playmode_list[1] = res.getString(R.string.sname_playmode_ran);
            playmode_list[2] = res.getString(R.string.sname_playmode_ran_nod);
            closebtn_styles[0] = res.getString(R.string.sname_closebtn_a);
            closebtn_styles[1] = res.getString(R.string.sname_closebtn_alpha);
            closebtn_styles[2] = res.getString(R.string.sname_closebtn_red);

            //初始化界面限制
            limit widthLimit = new limit(100f, width, new float[]{ width / 4, width / 3, width / 2 });
            limit heightLimit = new limit(100f, height, new float[]{ height / 5, height / 4, height / 3 });
            limit updateLimit = new limit("s", 1f, 600, new float[]{ 2f, 5f, 10f });
            limit alphaLongLimit = new limit("s", 0.5f, 60, new float[]{1f, 2f, 5f});
            limit alphaLimit = new limit(1, new float[]{ 0f, 0.3f, 0.6f});

            // The mode item must stay at index 0, because the prompt dialogs cast setlist.get(0)
            // to setItemSelect and set the mode on it.
            setlist.add(new setItemSelect(res.getString(R.string.sname_mode), SETTING_MODE, sh.getInt(SETTING_MODE), modelist));
            setlist.add(new setItemSelect(res.getString(R.string.sname_sizelimitmode), SETTING_SIZEMODE, sh.getInt(SETTING_SIZEMODE), sizelimitlist));

            setlist.add(new setItemInput(res.getString(R.string.sname_limit_w), SETTING_W, sh.getF(SETTING_W), widthLimit));
            setlist.add(new setItemInput(res.getString(R.string.sname_limit_h), SETTING_L, sh.getF(SETTING_L), heightLimit));

            setlist.add(new setItemSelect(res.getString(R.string.sname_alignmode), SETTING_ALIGN, sh.getInt(SETTING_ALIGN), alignmodelist));
            setlist.add(new setItemInput(res.getString(R.string.sname_updateloop), SETTING_UPDATE, sh.getF(SETTING_UPDATE), updateLimit));
            setlist.add(new setItemSeek(res.getString(R.string.sname_clickalpha), SETTING_ALPHA, sh.getF(SETTING_ALPHA), alphaLimit));
            setlist.add(new setItemInput(res.getString(R.string.sname_alphaloop), SETTING_ALPHALONG, sh.getF(SETTING_ALPHALONG), alphaLongLimit));
            setlist.add(new setItemSelect(res.getString(R.string.sname_playmode), SETTING_PLAYMODE, sh.getInt(SETTING_PLAYMODE), playmode_list));
            setlist.add(new setItemSelect(res.getString(R.string.sname_closebtn_syle), SETTING_CLOSEBTN_STYLE, sh.getInt(SETTING_CLOSEBTN_STYLE), closebtn_styles));
            mhandler.sendEmptyMessage(2);

            //初始化列表
            message = mhandler.obtainMessage();
            message.what = 2;
            message.sendToTarget();

            //若没有图片或相册，提示用户选择
            try {
                // The half-second pause comes before the picture and album check. The prompt
                // message is queued after message 2 on the same handler, so the adapter exists by
                // the time a prompt button calls notifyDataSetChanged.
                sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // onDestroy clears mhandler, so a screen closed during the pause gets no prompt.
            if (mhandler == null) {
                return;
            }
            // The message is taken from the pool up front but is sent only if one of the three
            // cases below applies.
            Message tipmessage = mhandler.obtainMessage();
            boolean haspic = true;
            boolean hasalb = true;
            int currentMode = sh.getInt(SETTING_MODE);
            // Pictures count as present when picdb holds any. An album counts as present only when
            // the "usedalb" key exists in the store.
            if (picdb.getInstance(getApplicationContext()).getPicSet().size() == 0) {
                haspic = false;
            }
            if (!sh.con("usedalb")) {
                hasalb = false;
            }
            // Having neither source gives prompt 3 whatever the mode; otherwise only the source
            // for the current mode is checked. For example, in album mode with saved pictures but
            // no "usedalb" key, the first two tests fail and message 5 is sent.
            if (!hasalb && !haspic) {
                tipmessage.what = 3;
                tipmessage.sendToTarget();
            } else if (currentMode == MODE_PIC && !haspic) {
                tipmessage.what = 4;
                tipmessage.sendToTarget();
            } else if (currentMode == MODE_ALB && !hasalb) {
                tipmessage.what = 5;
                tipmessage.sendToTarget();
            }
            super.run();
        }
    }

    /**
     * Starts the service only when overlay drawing is allowed, then switches the icon to pause and
     * sets serviceflag. Without the permission it shows a dialog that opens the overlay settings
     * screen. Nothing is started and the flag is not changed, so the button must be pressed again
     * after granting.
     */
    private void openWindow() {
        if (SettingsCompat.canDrawOverlays(this)) {
            Intent startIntent = new Intent(this, floatService.class);
            startService(startIntent);
            message = mhandler.obtainMessage();
            message.what = 0;
            message.sendToTarget();
            serviceflag = true;
        } else {
            new AlertDialog.Builder(this)
            .setTitle(this.getResources().getString(R.string.aquirewindowper_title))
            .setMessage(this.getResources().getString(R.string.aquirewindowper))
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsCompat.manageDrawOverlays(MainActivity.this);
            }
            })
            .show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, so stop broadcasts are
        // handled only between those two calls.
        IntentFilter filter = new IntentFilter();
        filter.addAction(FLOAT_ACTION_TAG);
        monitor = new floatStateMonitor();
        registerReceiver(monitor, filter);
        // The icon and the flag are re-read from windowHelper.isShowing() each time the screen
        // becomes visible, because the window can change while the screen is stopped and the
        // receiver is unregistered.
        if (mhandler != null) {
            if (windowHelper.isShowing()) {
                mhandler.sendEmptyMessage(0);
                serviceflag = true;
            } else {
                mhandler.sendEmptyMessage(1);
                serviceflag = false;
            }
        }
    }

    //如果没有选择图片
    private void showChoosePoA() {
        // Either button sets the mode to match the chosen source, writes it to the store and to
        // the mode item at index 0, refreshes the list, and opens the matching picker screen.
        new AlertDialog.Builder(MainActivity.this).setMessage(R.string.has_no_pic_alb)
        .setPositiveButton(R.string.pick_pic, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sh.put(SETTING_MODE, MODE_PIC);
                ((setItemSelect)setlist.get(0)).setValue(MODE_PIC);
                adapter.notifyDataSetChanged();
                Intent intent1 = new Intent(MainActivity.this, favPic.class);
                startActivity(intent1);
            }
        })
        .setNegativeButton(R.string.pick_alb, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sh.put(SETTING_MODE, MODE_ALB);
                ((setItemSelect)setlist.get(0)).setValue(MODE_ALB);
                adapter.notifyDataSetChanged();
                Intent intent2 = new Intent(MainActivity.this, favAlb.class);
                startActivity(intent2);
            }
        }).show();
    }

    private void showChoosePic() {
        // The positive button only opens the picture picker; the neutral button switches to album
        // mode and refreshes the list without opening anything.
        new AlertDialog.Builder(MainActivity.this).setMessage(R.string.has_no_pic)
        .setPositiveButton(R.string.pick_pic, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent1 = new Intent(MainActivity.this, favPic.class);
                startActivity(intent1);
            }
        }).setNeutralButton(R.string.switchto_alb_mode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sh.put(SETTING_MODE, MODE_ALB);
                ((setItemSelect)setlist.get(0)).setValue(MODE_ALB);
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    private void showChooseAlb() {
        // Mirror of showChoosePic: the positive button opens the album picker, and the neutral
        // button switches to picture mode and refreshes the list.
        new AlertDialog.Builder(MainActivity.this).setMessage(R.string.has_no_alb)
        .setPositiveButton(R.string.pick_alb, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent1 = new Intent(MainActivity.this, favAlb.class);
                startActivity(intent1);
            }
        }).setNeutralButton(R.string.switchto_pic_mode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sh.put(SETTING_MODE, MODE_PIC);
                ((setItemSelect)setlist.get(0)).setValue(MODE_PIC);
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    //广播接收者，接受service中发送的恢复正常运行状态的广播
    class floatStateMonitor extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            message = mhandler.obtainMessage();
            message.what = 1;
            message.sendToTarget();
            serviceflag = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // monitor is set to null after unregistering, so a later onStop without a new onStart does
        // not unregister it twice.
        if (monitor != null) {
            unregisterReceiver(monitor);
            monitor = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.releaseData();
            adapter = null;
        }
        mainList.setOnItemClickListener(null);
        // initlist checks for a null mhandler after its pause. Removing pending messages also
        // drops any icon change or prompt still queued.
        if (mhandler != null) {
            mhandler.removeCallbacksAndMessages(null);
            mhandler = null;
        }
    }
}
