/*
 * Tracks the device picked in the device-choice list: a tap on a different row stores its position
 * in the activity's devicesIndex and marks that row selected in the adapter.
 */
package com.baidu.netdisk.smsmms.ui;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.netdisk.ui.CustomListAdapter;

/**
 * 设备选择对话框监听事件
 *
 */
class DeviceItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final SmsmmsBackupMain backupActivity;
    final CustomListAdapter deviceListAdapter;

    DeviceItemClickListener(SmsmmsBackupMain backupActivity, CustomListAdapter customListAdapter) {
        this.backupActivity = backupActivity;
        deviceListAdapter = customListAdapter;
    }

    public void onItemClick(AdapterView adapterview, View view, int position, long itemId) {
        // Tapping the row already selected does nothing; otherwise notifyDataSetChanged redraws
        // the rows so the highlight moves.
        if (backupActivity.devicesIndex != position) {
            deviceListAdapter.setSelectedPosition(position);
            backupActivity.devicesIndex = position;
            deviceListAdapter.notifyDataSetChanged();
        }
    }
}
