/*
 * Turns messages into status-bar notifications for a weakly held TaskManager: codes 1001 and 1002
 * update upload and download progress, and 1003 and 1004 finish them. Every message is ignored
 * while the account token from getBduss is empty.
 */
package com.baidu.netdisk.task;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.NotificationHelper;
import com.baidu.netdisk.util.WeakHandler;

class NotificationHandler extends WeakHandler<TaskManager> {
    public NotificationHandler(TaskManager taskManager) {
        super(taskManager);
    }

    @Override
    protected void onTargetMessage(TaskManager taskManager, Message message) {
        if (TextUtils.isEmpty(AccountUtils.getInstance().getBduss())) {
            return;
        }
        String contentText = "";
        String remainText = "";
        int progress = 0;
        Bundle messageData = message.getData();
        // Without a bundle the defaults stay empty and zero, so no case below acts; a missing key
        // yields null, which TextUtils.isEmpty also treats as empty.
        if (messageData != null) {
            contentText = messageData.getString("content_str");
            remainText = messageData.getString("remain_str");
            progress = messageData.getInt("progress");
        }
        switch (message.what) {
            case 1001:
                if (!TextUtils.isEmpty(contentText)) {
                    NotificationHelper.updateUploadNotify(NetDiskApplication.getInstance(),
                        contentText, remainText, progress);
                }
                break;
            case 1002:
                if (!TextUtils.isEmpty(contentText)) {
                    NotificationHelper.updateDownloadNotify(NetDiskApplication.getInstance(),
                        contentText, remainText, progress);
                }
                break;
            case 1003:
                // For the finish codes, remain_str carries an integer passed to the finish call
                // and must parse, or Integer.parseInt throws; the finish and state reset are
                // skipped while a backup is running.
                if (!NotificationHelper.isBackupRunning() && !TextUtils.isEmpty(remainText)) {
                    NotificationHelper.finishUploadNotify(NetDiskApplication.getInstance(),
                        contentText, Integer.parseInt(remainText));
                    NotificationHelper.resetUploadState();
                }
                break;
            case 1004:
                // Same pattern for downloads, skipped while album sync runs.
                if (!NotificationHelper.isAlbumSyncRunning() && !TextUtils.isEmpty(remainText)) {
                    NotificationHelper.finishDownloadNotify(NetDiskApplication.getInstance(),
                        contentText, Integer.parseInt(remainText));
                    NotificationHelper.resetDownloadState(NetDiskApplication.getInstance());
                }
                break;
        }
    }
}
