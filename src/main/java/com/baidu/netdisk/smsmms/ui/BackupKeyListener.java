/*
 * A dialog key listener that clears the current SmsTaskManger action when Back is pressed, for
 * both key-down and key-up.
 */
package com.baidu.netdisk.smsmms.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;

/**
 * 取消监听事件
 *
 */
class BackupKeyListener implements android.content.DialogInterface.OnKeyListener {

    final SmsmmsBackupMain backupActivity;

    BackupKeyListener(SmsmmsBackupMain backupActivity) {
        this.backupActivity = backupActivity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SmsTaskManger.getInstance().clearCurrentAction();
        }
        // Returning false lets the dialog still apply its own Back handling after the action is
        // cleared.
        return false;
    }

}
