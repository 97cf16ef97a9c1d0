package com.baidu.netdisk.ui;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.timer.AsyncProcessTask;

/**
 * Runs when the backup refresh timer of {@link MyNetdiskActivity} fires, 15 s after the last
 * finished backup task: the uploaded files are then on the server, so the current folder is
 * refreshed. The timer fires off the main thread, so the refresh is posted to it; it is skipped
 * while the activity is going away or the user is selecting files.
 */
class MyNetdiskBackupRefreshCallback extends AsyncProcessTask {

    final MyNetdiskActivity activity;

    MyNetdiskBackupRefreshCallback(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doProcess() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroying() || !activity.isViewMode) {
                    return;
                }
                NetdiskLog.verbose(MyNetdiskActivity.TAG, "backup finished, refresh current folder");
                activity.refresh();
            }
        });
    }
}
