/*
 * A Handler bound to the backup activity whose handleMessage matches no message code, so every
 * message it receives is ignored.
 */
package com.baidu.netdisk.smsmms.ui;

import android.os.Handler;
import android.os.Message;

class BackupMessageHandler extends Handler {

    final SmsmmsBackupMain backupActivity;

    BackupMessageHandler(SmsmmsBackupMain backupActivity) {
        this.backupActivity = backupActivity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

}
