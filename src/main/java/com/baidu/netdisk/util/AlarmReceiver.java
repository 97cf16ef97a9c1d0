/*
 * Handles alarm broadcasts in two steps. It first drops any broadcast whose account extra is
 * present and differs from the current account's value. It then dispatches on the intent action to
 * either a log-configuration check or a contact sync.
 */
package com.baidu.netdisk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.contact.ContactSDKManager;
import com.baidu.netdisk.service.FileSystemServiceHelper;

/**
 * Receives scheduled alarm broadcasts and starts the matching task
 * when the broadcast belongs to the current account.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private final static String TAG = "AlarmReceiver";
    /**
     * Two hours in milliseconds: 7,200,000 / 1000 / 3600 = 2.
     */
    public static long intervalMillis = 7200000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        String exBduss;
        String bduss = AccountUtils.getInstance().getBduss();
        exBduss = intent.getStringExtra("com.baidu.netdisk.extras_budss");
        NetdiskLog.info(TAG, "onReceive:hasExBduss:" + (exBduss != null) + ":hasBduss:" + (bduss != null));
        // A broadcast without the extra always passes through. One carrying the extra is handled
        // only when it equals the current value, so a null current value rejects any broadcast
        // that carries an extra.
        if ((exBduss != null && !exBduss.equals(bduss))) {
            return;
        }
        String action = intent.getAction();
        if ("com.baidu.netdisk.action_logconfig".equals(action)) {
            NetdiskLog.info(TAG, "onReceive获取日志配置时钟");
            FileSystemServiceHelper.checkLogConfig(NetDiskApplication.getInstance().getApplicationContext());
        } else if ("com.baidu.netdisk.action.PIM_SYNC".equals(action)) {
            NetdiskLog.info(TAG, "onReceive收到定时的消息开始pim");
            ContactSDKManager.getInstance().startContactSync(2);
        }
    }

}
