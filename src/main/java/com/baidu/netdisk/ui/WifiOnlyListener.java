/*
 * Listens to the dialog about the wifi-only download setting. Confirming unchecks the box, saves
 * download_at_wifi as false and, when a network is connected, refreshes the task queues.
 * Cancelling leaves the box checked.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.config.ConfigStore2;

class WifiOnlyListener implements DialogCtrListener {
    final SettingsActivity activity;

    WifiOnlyListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.mWifiOnlyCheckBox.setChecked(false);
        // Saved and committed immediately, so the setting holds even if the screen closes.
        ConfigStore2.putBoolean("download_at_wifi",
                false);
        ConfigStore2.commit();
        // Without a network connection the task queues are left as they are.
        if (NetworkUtils.isNetworkConnected(activity.getApplicationContext())) {
            TaskManager.getInstance().refreshTaskQueues();
        }
	}

    @Override
    public void onCancel() {
        activity.mWifiOnlyCheckBox.setChecked(true);
	}
}
