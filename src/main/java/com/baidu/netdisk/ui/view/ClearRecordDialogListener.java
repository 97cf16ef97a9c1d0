/*
 * Dialog callback for the clear-record prompt: confirming asks the activity's presenter to clear
 * completed tasks, and cancelling does nothing.
 */
package com.baidu.netdisk.ui.view;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

class ClearRecordDialogListener implements DialogCtrListener {
    final ClearRecordClickListener outer;

    ClearRecordDialogListener(ClearRecordClickListener outer) {
        this.outer = outer;
    }

    @Override // com.baidu.netdisk.ui.manager.DialogCtrListener
    public void onConfirm() {
        // The presenter is reached through the click listener's activity reference.
        this.outer.activity.mPresenter.clearCompletedTasks();
    }

    @Override // com.baidu.netdisk.ui.manager.DialogCtrListener
    public void onCancel() {
    }
}
