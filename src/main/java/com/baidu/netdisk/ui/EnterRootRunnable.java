/*
 * Deferred task that reloads the file list through a weakly held activity, skipping the work once
 * that activity is gone or being destroyed.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;

/**
 * 进入根目录
 */
class EnterRootRunnable implements Runnable {

    private WeakReference<MyNetdiskActivity> activityRef;
    final MyNetdiskActivity activity;

    EnterRootRunnable(MyNetdiskActivity activity, MyNetdiskActivity act) {
        this.activity = activity;
        activityRef = new WeakReference<MyNetdiskActivity>(act);
    }

    @Override
    public void run() {
        // The weak reference keeps a pending post from holding a finished activity alive.
        MyNetdiskActivity act = activityRef.get();
        if (act != null && !act.isDestroying()) {
            act.getMyNetdiskFiles();
            NetdiskLog.debug("MyNetdiskActivity", "get Runnable, enter root");
        }

    }
}
