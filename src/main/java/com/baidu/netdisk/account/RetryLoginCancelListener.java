/*
 * Handles the cancel of the expired-login (BDUSS invalid) dialog by logging it and passing the
 * activity and message to AccountUtils.dismissExpiredDialog, the same call the click listener
 * makes, so cancelling and confirming end the same way.
 */
package com.baidu.netdisk.account;

import android.app.Activity;
import android.content.DialogInterface;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * 对话框取消后处理 BDUSS 失效
 */
class RetryLoginCancelListener implements DialogInterface.OnCancelListener {
    final AccountUtils accountUtils;
    final Activity activity;
    final String message;

    RetryLoginCancelListener(AccountUtils accountUtils, Activity activity, String message) {
        this.accountUtils = accountUtils;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        NetdiskLog.debug("AccountUtils", "oncancel handlebdussinvalid");
        accountUtils.dismissExpiredDialog(activity, message);
    }
}
