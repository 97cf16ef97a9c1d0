/*
 * Waits two seconds after the screen turns off and then runs a lock-password check through
 * AccountUtils. SCREEN_OFF posts this receiver as a delayed Runnable on a Handler created with the
 * receiver. A SCREEN_ON within those two seconds removes it, so the check runs only when the
 * screen stays off.
 */
package com.baidu.netdisk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.baidu.netdisk.account.AccountUtils;

public class ScreenChangeReceiver extends BroadcastReceiver implements Runnable{
    private Context context;
    private Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        NetdiskLog.debug("ScreenChangeReceiver", "ScreenChangeReceiver:" + action);
        if ("android.intent.action.SCREEN_ON".equals(action)) {
            handler.removeCallbacks(this);
        } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
            handler.postDelayed(this,2000);
        }
    }

    @Override
    public void run() {
        AccountUtils.getInstance().isLockPasswordEnabled();
        NetdiskLog.debug("ScreenChangeReceiver", "ScreenChangeReceiver: run");
    }
}
