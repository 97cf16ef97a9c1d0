/*
 * A dismiss listener for the restore result dialog that holds the backup activity but takes no
 * action on dismissal.
 */
package com.baidu.netdisk.smsmms.ui;

import android.content.DialogInterface;

class RestoreResultDismissListener implements android.content.DialogInterface.OnDismissListener {

    final SmsmmsBackupMain backupActivity;

    RestoreResultDismissListener(SmsmmsBackupMain backupActivity) {
        this.backupActivity = backupActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }

}
