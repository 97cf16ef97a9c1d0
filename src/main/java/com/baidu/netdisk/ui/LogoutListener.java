/*
 * Listens to the logout dialog in SettingsActivity. Confirming counts the logout, asks both
 * statistics logs to upload and reports the logout to daily-active tracking. It then cancels
 * contact sync and finally logs out. Cancelling does nothing.
 */
package com.baidu.netdisk.ui;

import android.content.Context;

import com.baidu.netdisk.contact.ContactSDKManager;
import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.util.DailyActiveManager;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;

class LogoutListener implements DialogCtrListener {
    final SettingsActivity activity;

    LogoutListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // 添加统计日志
        NetdiskStatisticsLog.addCount("logout_count");
        NetdiskStatisticsLog.uploadIfNetworkAvailable();
        DailyActiveManager.reportLogout();
        ContactSDKManager.getInstance().cancelContactSync(7);

        NetdiskStatisticsLogForMutilFields.getInstance().uploadWhenNetworkAvailable();

        // Logout is called last, after the statistics, daily-active and contact-sync calls above
        // have been issued.
        NetDiskUtils.logout((Context) activity, true);

	}

    @Override
    public void onCancel() {
        // do nothing
    }
}
