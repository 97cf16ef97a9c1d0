/*
 * Handles the observer's delayed message and starts an automatic backup only if SMS backup is
 * still enabled when the message arrives; SmsTaskManger then also checks login and Wi-Fi. Any
 * other message code is ignored.
 */
package com.baidu.netdisk.smsmms.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk.util.NetDiskUtils;

final class SmsObserverHandler extends Handler {

    SmsObserverHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && NetDiskUtils.isSmsBackupChecked()) {
            SmsTaskManger.getInstance().startAutoBackup();
        }
    }
}
