/*
 * A click listener that dismisses the dialog passed to its constructor; the activity reference it
 * keeps is not read by the click.
 */
package com.baidu.netdisk.smsmms.ui;

import android.app.Dialog;
import android.view.View;

class CloseDialogClickListener implements android.view.View.OnClickListener {

    final Dialog dialog;
    final SmsmmsBackupMain backupActivity;

    CloseDialogClickListener(SmsmmsBackupMain backupActivity, Dialog dialog) {

        this.backupActivity = backupActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
