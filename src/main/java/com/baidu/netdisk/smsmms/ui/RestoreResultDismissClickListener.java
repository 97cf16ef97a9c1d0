/*
 * Click listener that dismisses the activity's restoreResultDialog; the field is read at click
 * time, so the dialog must exist by then.
 */
package com.baidu.netdisk.smsmms.ui;

import android.view.View;

class RestoreResultDismissClickListener implements android.view.View.OnClickListener {

    final SmsmmsBackupMain backupActivity;

    RestoreResultDismissClickListener(SmsmmsBackupMain backupActivity) {
        this.backupActivity = backupActivity;
    }

    @Override
    public void onClick(View arg0) {
        backupActivity.restoreResultDialog.dismiss();
    }

}
