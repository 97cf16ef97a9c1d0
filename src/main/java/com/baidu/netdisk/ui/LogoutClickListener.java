/*
 * Logs out from the alert activity when its dialog button is pressed, then finishes it.
 */
package com.baidu.netdisk.ui;

import android.content.DialogInterface;

import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final AlertActivity activity;

    LogoutClickListener(AlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Once the shared count is above 0, ShowDialogRunnable no longer shows dialog 0.
        AppConfig.maxRetryCount++;
        NetdiskLog.info("AlertActivity", "logoutwithoutResetAccount");
        NetDiskUtils.logoutFromActivity(activity, true);
        activity.finish();

    }
}
