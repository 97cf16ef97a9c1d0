/*
 * Row-click handler for the offline task list. It reads the clicked row from the cursor-backed
 * adapter and, only for a finished download, asks the presenter to open the file by task id,
 * server path and fsid.
 */
package com.baidu.netdisk.ui.view;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.util.NetdiskLog;

class OfflineItemClickListener implements AdapterView.OnItemClickListener {
    final OfflineResourcesActivity activity;

    OfflineItemClickListener(OfflineResourcesActivity offlineResourcesActivity) {
        this.activity = offlineResourcesActivity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's item is cast to a Cursor positioned on the clicked row, and the columns
        // below are read from that row by name.
        Cursor cursor = (Cursor) adapterView.getAdapter().getItem(position);
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        // Clicks on rows in any other status do nothing.
        if (OfflineResourceEnum.DOWNLOAD_COMPLETE.getValue() == status) {
            String serverPath = cursor.getString(cursor.getColumnIndex("server_url"));
            String offlineTaskId = cursor.getString(cursor.getColumnIndex("task_id"));
            String fsId = cursor.getString(cursor.getColumnIndex("fsid"));
            NetdiskLog.debug("OfflineResourcesActivity", "onItemClick::serverPath = " + serverPath + " fsid = " + fsId);
            this.activity.mPresenter.openFile(offlineTaskId, serverPath, fsId);
        }
    }
}
