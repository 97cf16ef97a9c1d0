/*
 * Click handler that asks for confirmation before clearing records. It shows a two-button dialog
 * built from string resources and leaves the confirm action to ClearRecordDialogListener.
 */
package com.baidu.netdisk.ui.view;

import android.view.View;

import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk_ss.R;

class ClearRecordClickListener implements View.OnClickListener {
    final OfflineResourcesActivity activity;

    ClearRecordClickListener(OfflineResourcesActivity offlineResourcesActivity) {
        this.activity = offlineResourcesActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        DialogBuilder builder = new DialogBuilder();
        builder.showDialogFromResources(this.activity, R.string.clear_record, R.string.make_sure_clear_record, R.string.clear, R.string.cancel);
        // The listener is attached after the dialog is shown. Its confirm path reaches the
        // presenter through this object's activity field.
        builder.setListener(new ClearRecordDialogListener(this));
    }
}
