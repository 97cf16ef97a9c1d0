/*
 * Logs screen state changes and refreshes the task queues whenever the screen turns on; any action
 * other than screen on or off is logged as an unlock.
 */
package com.baidu.netdisk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TaskManager;

public class ScreenStatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            NetdiskLog.debug("tools", "屏幕锁定");
        } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            NetdiskLog.debug("tools", "屏幕开启");
            TaskManager.getInstance().refreshTaskQueues();
        } else {
            NetdiskLog.debug("tools", "屏幕解锁");
        }
    }

    public void unregister() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a repeated or early call only logs an error.
        try {
            NetDiskApplication.getInstance().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            NetdiskLog.error("ScreenStatReceiver", e.toString());
        }
    }
}
