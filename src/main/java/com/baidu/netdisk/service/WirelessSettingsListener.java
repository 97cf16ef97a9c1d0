/*
 * Button callbacks for the network error dialog: the positive button opens the system wireless
 * settings from the dialog's activity, and the negative button does nothing.
 */
package com.baidu.netdisk.service;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

class WirelessSettingsListener implements DialogCtrListener {

    final Activity activity;
    final UiMessageHandler handler;

    WirelessSettingsListener(UiMessageHandler msgHandler, Activity act) {
        handler = msgHandler;
        activity = act;
    }

    @Override
    public void onPositiveClick() {
        final Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void onNegativeClick() {
    }
}
