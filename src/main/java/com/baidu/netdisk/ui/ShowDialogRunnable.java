/*
 * Shows the alert activity's dialog 0 when run, but only while the shared retry count is still 0.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.util.AppConfig;

class ShowDialogRunnable implements Runnable {
    final AlertActivity activity;
    
    ShowDialogRunnable(AlertActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        if (AppConfig.maxRetryCount == 0) {
            activity.showDialog(0);
        }
    }

    }
