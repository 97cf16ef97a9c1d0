/*
 * Click handler for the delete button of an offline task row. It reads the task id from the
 * clicked view's tag, shows a yes/no dialog, and hands the id and the row's status to
 * DeleteConfirmListener.
 */
package com.baidu.netdisk.ui.view;

import android.view.View;

import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

class DeleteClickListener implements View.OnClickListener {
    final OfflineResourceAdapter adapter;
    /**
     * The task status captured when the row was bound. The confirm step uses it to choose between
     * cancelling and deleting.
     */
    final int status;

    DeleteClickListener(OfflineResourceAdapter offlineResourceAdapter, int status) {
        this.adapter = offlineResourceAdapter;
        this.status = status;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View clickView) {
        // The adapter stores the task id in this button's tag during bindView, and the cast relies
        // on that tag being a String.
        String offlineTaskId = (String) clickView.getTag();
        NetdiskLog.debug("OfflineResourcesActivity", "mDelBtn onClick taskId = " + offlineTaskId);
        DialogBuilder delDialogBuilder = new DialogBuilder();
        delDialogBuilder.showDialogFromResources(this.adapter.activity, R.string.videoplayer_unsave_action_title, R.string.cancel_saving_resource, R.string.yes, R.string.no);
        delDialogBuilder.setListener(new DeleteConfirmListener(this, offlineTaskId));
    }
}
