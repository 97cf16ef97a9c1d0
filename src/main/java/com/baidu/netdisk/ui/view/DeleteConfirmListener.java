/*
 * Confirm callback for removing one offline task. A task still downloading is cancelled through
 * the presenter, and a task in any other status goes to the presenter's batch delete in a
 * one-element list.
 */
package com.baidu.netdisk.ui.view;

import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.ui.manager.DialogCtrListener;

import java.util.ArrayList;

class DeleteConfirmListener implements DialogCtrListener {
    final DeleteClickListener parent;
    final String taskId;

    DeleteConfirmListener(DeleteClickListener deleteClickListener, String taskId) {
        this.parent = deleteClickListener;
        this.taskId = taskId;
    }

    @Override // com.baidu.netdisk.ui.manager.DialogCtrListener
    public void onConfirm() {
        // The status compared here is the one captured when the row was bound, not a fresh read of
        // the data.
        if (OfflineResourceEnum.DOWNLOADING.getValue() == this.parent.status) {
            this.parent.adapter.activity.mPresenter.cancelRestTask(this.parent.adapter.activity.getApplicationContext(), this.taskId);
            return;
        }
        // The capacity is 1 because the batch call receives just this one task id.
        ArrayList<String> deletetaskList = new ArrayList<>(1);
        deletetaskList.add(this.taskId);
        this.parent.adapter.activity.mPresenter.deleteRestTasks(deletetaskList);
    }

    @Override // com.baidu.netdisk.ui.manager.DialogCtrListener
    public void onCancel() {
    }
}
