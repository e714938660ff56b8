/*
 * Opens the edit dialog that fits a clicked settings row, writes the new value to the "main"
 * store, and asks the owner to refresh the list. Select rows use a single-choice list whose chosen
 * index is both stored and set on the shared setlist item. Input and seek rows use InputDialog and
 * SeekBarDialog, which report back the row index and the value. setUpdater must be called before
 * any dialog completes, because every completion calls updater.
 */
package com.bralebex.floatpicture;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.bralebex.floatpicture.bean.setItemSelect;
import com.bralebex.floatpicture.bean.setli;
import com.bralebex.floatpicture.v.InputDialog;
import com.bralebex.floatpicture.v.SeekBarDialog;

import java.util.ArrayList;

/**
 *
 * 实现ListView的OnItemClickListener接口
 *
 * 实现内容：根据点击位置弹出不同的设置框
 * */

public class mSettingListen implements AdapterView.OnItemClickListener{

    //是否需要更新列表状态
    public interface onListUpdate {
        //列表需要更新状态
        void onListDataUpdate();
    }

    //SharedPreference仓库
    private storehelp sh;
    //上下文
    private Context c;
    //我的列表
    private ArrayList<setli> setlist;

    //列表更新器
    private onListUpdate updater;

    public mSettingListen(Context c, ArrayList<setli> setlist) {
        this.c = c;
        this.setlist = setlist;
        sh = new storehelp(c, "main");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row type picks the dialog; any type other than select or input gets the seek dialog.
        if (setlist.get(i).type == setli.TYPE_SELECT) {
            buildSelectedDialog(i);
        } else if (setlist.get(i).type == setli.TYPE_INPUT) {
            buildInputDialog(i);
        } else {
            buildSeekDialog(i);
        }
    }


    /**
     * 点击后弹出设置框
     * */
    private void buildSelectedDialog(final int which) {
        //解析数据
        final setItemSelect bean = (setItemSelect)setlist.get(which);

        //新建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(bean.name);

        //初始化对话框
        builder.setSingleChoiceItems(bean.getItem(), bean.getValue(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //更新数据
                //更新list
                ((setItemSelect)setlist.get(which)).setValue(i);
                //更新存储
                sh.put(bean.valueName, i);
                //更新界面
                updater.onListDataUpdate();
                //销毁对话框
                dialogInterface.dismiss();
            }
        });

        //显示对话框
        builder.show();
    }

    private void buildInputDialog(final int i) {
        //启动输入对话框
        new InputDialog(c, setlist, i).setInputCompleteListener(new InputDialog.onInputCompleteListener() {
            @Override
            public void onInputComplete(int j, float value) {
                // The row index comes back from the dialog, so the key written is that row's
                // valueName.
                sh.put(setlist.get(j).valueName, value);
                updater.onListDataUpdate();
            }
        }).show();
    }

    private void buildSeekDialog(final int i) {
        //启动调节对话框
        new SeekBarDialog(c, setlist, i).setSeekCompleteListener(new SeekBarDialog.onSeekCompleteListener() {
            @Override
            public void onSeekComplete(int j, float value) {
                sh.put(setlist.get(j).valueName, value);
                updater.onListDataUpdate();
            }
        }).show();
    }

    public void setUpdater(onListUpdate updater) {
        this.updater = updater;
    }

}
