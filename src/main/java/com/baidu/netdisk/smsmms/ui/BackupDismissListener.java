/*
 * A dismiss listener for a backup-screen dialog that holds the activity but does nothing when the
 * dialog is dismissed.
 */
package com.baidu.netdisk.smsmms.ui;

import android.content.DialogInterface;

class BackupDismissListener implements android.content.DialogInterface.OnDismissListener {

    final SmsmmsBackupMain backupActivity;

    BackupDismissListener(SmsmmsBackupMain backupActivity) {
        this.backupActivity = backupActivity;
    }

    public void onDismiss(DialogInterface dialogInterface) {
    }

}
