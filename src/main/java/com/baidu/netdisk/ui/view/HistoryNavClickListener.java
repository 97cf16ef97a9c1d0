/*
 * Click handler that counts a history-button click in the statistics log and then has the offline
 * resources activity navigate to HistoryResourceActivity.
 */
package com.baidu.netdisk.ui.view;

import android.view.View;

import com.baidu.netdisk.ui.HistoryResourceActivity;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;

class HistoryNavClickListener implements View.OnClickListener {
    final OfflineResourcesActivity activity;

    HistoryNavClickListener(OfflineResourcesActivity offlineResourcesActivity) {
        this.activity = offlineResourcesActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Counting runs before navigation, on every click.
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Resource_Btn_History_Download_Click");
        this.activity.navigate(HistoryResourceActivity.class);
    }
}
