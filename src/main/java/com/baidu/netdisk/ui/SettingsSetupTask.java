/*
 * When run, calls SettingsActivity.setup unless the activity has been collected or is being
 * destroyed.
 */
package com.baidu.netdisk.ui;

import java.lang.ref.WeakReference;

class SettingsSetupTask implements Runnable {
    
    /**
     * Held weakly so a pending run does not keep the activity alive.
     */
    private WeakReference<SettingsActivity> activityRef;

    public SettingsSetupTask(SettingsActivity activity) {
        activityRef = new WeakReference<SettingsActivity>(activity);
        
    }

    @Override
    public void run() {
        SettingsActivity activity = activityRef.get();
        if (activity == null || activity.isDestroying()) {
            return;
        }

        activity.setup();
    }
}
