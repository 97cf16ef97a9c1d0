/*
 * Handles messages for SettingsActivity and drops them once the activity has been collected. Codes
 * 200 and 201 finish the activity, 5001 refreshes the coded lock item, 5007 updates the feedback
 * message, and other codes are ignored.
 */
package com.baidu.netdisk.ui;

import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;

class SettingsHandler extends Handler {
    
    /**
     * Held weakly so queued messages do not keep a closed activity alive.
     */
    private WeakReference<SettingsActivity> activityRef;

    public SettingsHandler(SettingsActivity activity) {

        activityRef = new WeakReference<SettingsActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        SettingsActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        NetdiskLog.info("Settings", "msg id " + msg.what);
        switch (msg.what) {

            case 200:
            case 201:
                activity.finish();
                break;

            case 5001:
            activity.freshCodedLockItem();
            break;

            case 5007:
                // arg1 above zero is passed as true; zero or negative is passed as false.
                activity.changeFeedBackMessage(msg.arg1>0);
                break;

        default:
            break;
        }
    }
}
