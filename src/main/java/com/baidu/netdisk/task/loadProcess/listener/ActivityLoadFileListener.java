/*
 * Listener that, once a task is queued with a tip action, shows that tip on the given Activity;
 * other callbacks do nothing.
 */
package com.baidu.netdisk.task.loadProcess.listener;

import android.app.Activity;

import com.baidu.netdisk.task.wifitip.TipAction;

/**
 * 跟activity相关的下载文件的监听器
 */
public class ActivityLoadFileListener extends BaseLoadFileListener {

    private Activity activity;

    public ActivityLoadFileListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskReady(TipAction tipAction) {
        tipAction.show(activity);
    }
}
