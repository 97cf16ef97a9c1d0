/*
 * Receives broadcasts for SettingsActivity; any intent it gets makes the activity refresh the
 * netdisk size through getNetDiskSize.
 */
package com.baidu.netdisk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NetSizeReceiver extends BroadcastReceiver {
    private SettingsActivity activity;

    public NetSizeReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and extras are never read; the null check covers a receiver built
        // without an activity.
        if (activity != null) {
            activity.getNetDiskSize();
        }
    }

}
