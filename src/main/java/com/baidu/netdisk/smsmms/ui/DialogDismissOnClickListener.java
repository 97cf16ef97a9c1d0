/*
 * Click listener that dismisses the dialog it was built with, the same as
 * DialogDismissClickListener; the activity field is kept but not read.
 */
package com.baidu.netdisk.smsmms.ui;

import android.app.Dialog;
import android.view.View;

class DialogDismissOnClickListener implements android.view.View.OnClickListener {

    final Dialog dialog;
    final SmsmmsBackupMain backupActivity;

    DialogDismissOnClickListener(SmsmmsBackupMain backupActivity, Dialog dialog) {
        this.backupActivity = backupActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.dismiss();
    }
}
