/*
 * Shows the outcome of a refresh on the offline activity. An empty list gives the no-task error,
 * otherwise a missing network gives the network error, and otherwise a refreshed success message
 * is shown.
 */
package com.baidu.netdisk.ui.view;

import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk_ss.R;

class RefreshStatusRunnable implements Runnable {
    final OfflineResourcesActivity activity;

    RefreshStatusRunnable(OfflineResourcesActivity offlineResourcesActivity) {
        this.activity = offlineResourcesActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The empty check comes first, so an empty list never reports a network problem.
        if (this.activity.mAdapter.getCount() == 0) {
            this.activity.showError(this.activity.getContext().getString(R.string.no_saving_offline_task));
        } else if (!NetworkUtils.isNetworkConnected(this.activity.getContext())) {
            this.activity.showError(this.activity.getContext().getString(R.string.network_exception_message));
        } else {
            this.activity.showSuccess(this.activity.getContext().getResources().getString(R.string.saving_offset_refreshed));
        }
    }
}
