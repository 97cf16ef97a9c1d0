/*
 * Back-key handler for the backup progress dialog that mirrors the cancel button: on Back it shows
 * the canceling text, hides the progress view, disables and grays the cancel button, and cancels
 * the current SmsTaskManger task.
 */
package com.baidu.netdisk.smsmms.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk_ss.R;

/**
 * 备份取消监听事件
 *
 */
class CancelBackupKeyListener implements android.content.DialogInterface.OnKeyListener {

    final SmsmmsBackupMain backupActivity;

    CancelBackupKeyListener(SmsmmsBackupMain backupActivity) {
        this.backupActivity = backupActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Unlike the cancel button, no loading animation starts here; key-down and key-up both
        // reach this branch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backupActivity.mInfoText.setText(R.string.smsmms_canceling);
            backupActivity.mInfoProgress.setVisibility(View.INVISIBLE);
            backupActivity.mBnCancelButton.setEnabled(false);
            backupActivity.mBnCancelButton.setTextColor(backupActivity.getResources().getColor(
                    R.color.smsmms_button_gray));

            SmsTaskManger.getInstance().cancelCurrent();
        }
        // Returning false lets the dialog process Back as well.
        return false;
    }

}
