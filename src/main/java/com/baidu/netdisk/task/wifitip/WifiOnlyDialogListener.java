/*
 * Handles the two buttons of the dialog that WifiOnlyTip shows.
 */
package com.baidu.netdisk.task.wifitip;

import android.app.Activity;

import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

class WifiOnlyDialogListener implements DialogCtrListener {
    
    final WifiOnlyTip tip;
    final Activity activity;
    
    WifiOnlyDialogListener(WifiOnlyTip waitForWifiTip, Activity context) {
        this.tip = waitForWifiTip;
        this.activity = context;
    }

    @Override
    public void onConfirm() {
        // Confirming turns on download_at_wifi, commits it, counts the acceptance and shows a
        // toast; cancelling only counts the rejection and leaves the setting unchanged.
        ConfigStore2.putBoolean("download_at_wifi", true);
        ConfigStore2.commit();
        NetdiskStatisticsLog.addCount("accept_wifionly");
        ToastUtils.showToast(activity, R.string.wifi_download_upload_only_open_toast);
    }

    @Override
    public void onCancel() {
        NetdiskStatisticsLog.addCount("reject_wifionly");
    }
}
