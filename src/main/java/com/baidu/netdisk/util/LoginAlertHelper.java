package com.baidu.netdisk.util;

import android.app.Activity;
import android.content.Context;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk_ss.R;

/**
 * Tells the user that the sign-in is no longer valid (the server refused the BDUSS) and sends
 * the app back to the sign-in: the toast shows at once, and the screen in front, if any, signs
 * out. Repeated alerts within a few seconds (several requests failing together) show once.
 */
public final class LoginAlertHelper {

    private static final String TAG = "LoginAlertHelper";

    private static final long REPEAT_WINDOW_MILLIS = 5000;

    private static long sLastAlertTime = 0;

    private LoginAlertHelper() {
    }

    public static synchronized void showLoginAlert(Context context) {
        long now = System.currentTimeMillis();
        if (now - sLastAlertTime < REPEAT_WINDOW_MILLIS) {
            return;
        }
        sLastAlertTime = now;
        NetdiskLog.i(TAG, "sign-in no longer valid");
        ToastUtils.showToast(context, R.string.account_error_toast);
        Activity top = BaseActivity.getTopActivity();
        if (top != null && !top.isFinishing()) {
            NetDiskUtils.logout(top, true);
        }
    }
}
