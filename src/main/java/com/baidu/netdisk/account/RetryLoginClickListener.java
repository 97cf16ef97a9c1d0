/*
 * Handles a click on the expired-login (BDUSS invalid) dialog. onClick ignores which button was
 * pressed and passes the activity and message to AccountUtils.dismissExpiredDialog.
 */
package com.baidu.netdisk.account;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 对话框确认后处理 BDUSS 失效
 */
class RetryLoginClickListener implements DialogInterface.OnClickListener {
    final AccountUtils accountUtils;
    final Activity activity;
    final String message;

    RetryLoginClickListener(AccountUtils accountUtils, Activity activity, String message) {
        this.accountUtils = accountUtils;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        accountUtils.dismissExpiredDialog(activity, message);
    }
}
