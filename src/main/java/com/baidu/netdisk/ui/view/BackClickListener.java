/*
 * Click handler that forwards a tap on its view to the offline resources activity's back handling,
 * the same path the Back key takes.
 */
package com.baidu.netdisk.ui.view;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final OfflineResourcesActivity activity;

    BackClickListener(OfflineResourcesActivity offlineResourcesActivity) {
        this.activity = offlineResourcesActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
