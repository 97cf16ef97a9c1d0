/*
 * Runs backup steps on this handler's looper for an Intent carried in each message. It first
 * checks that the Intent's bduss matches the signed-in account, then always runs the start step
 * for msg.what. Only when msg.what equals the prepare action's hash does it go on to query and
 * upload album tasks, finish the backup and upload the user config. Each normal exit ends with
 * stopSelfSafely, and each step is bracketed by posting and removing an action-code message on
 * this same handler.
 */
package com.baidu.netdisk.service;

import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;

final class BackupHandler extends Handler {
    /**
     * Weak, so a pending message does not keep a destroyed service alive; once the service is
     * collected, messages are dropped with a log.
     */
    private WeakReference<BackupService> serviceRef;

    public BackupHandler(BackupService service, Looper looper) {
        super(looper);
        this.serviceRef = new WeakReference<>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        BackupService service = serviceRef.get();
        if (service == null) {
            NetdiskLog.w("BackupTaskService", "service is null");
            return;
        }

        Intent intent = (Intent) msg.obj;
        String bduss = "";
        try {
            bduss = intent.getStringExtra(
                    "com.baidu.netdisk.EXTRA_BDUSS");
        } catch (BadParcelableException e) {
            NetdiskLog.e("BackupTaskService", "stoprefreshlock");
            service.cancelRefreshTimer();
            // 发停服消息
            service.stopSelfSafely();
            return;
        }
        if (TextUtils.isEmpty(bduss)
                || !bduss.equals(AccountUtils
                        .getInstance().getBduss())) {
            NetdiskLog.i("BackupTaskService", "action cancel");
            service.cancelRefreshTimer();

            // 发停服消息
            service.stopSelfSafely();
            return;
        }

        final ResultReceiver receiver = intent
                .getParcelableExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER");

        runUploadTask(msg, service, bduss, receiver);

        // For the prepare branch to run, the sender must have set msg.what to the hashCode of the
        // prepare action string.
        final int queryId = "com.baidu.netdisk.ACTION_QUERY_TASK".hashCode();

        final int uploadId = "com.baidu.netdisk.ACTION_UPLOAD_TASK".hashCode();

        final int prepareId = "com.baidu.netdisk.ACTION_PREPARE_BACKUP"
                .hashCode();

        if (prepareId == msg.what) {
            runPrepareTask(service, bduss, receiver, queryId);
            runQueryTask(service, bduss, receiver, uploadId);

            final boolean success = service.finishBackup(receiver);
            service.uploadUserConf(bduss, receiver, success);

            // 停服务
            NetdiskLog.v("BackupTaskService", "STOP SELF AFTER UPLOAD");
            service.stopSelfSafely();
        } else {
            service.stopSelfSafely();
        }

    }

    private void runQueryTask(BackupService service, String bduss, final ResultReceiver receiver,
            final int uploadId) {
        if (!service.cancelled) {// 检测到已被取消则跳过此步骤
            final int actionId = service.getActionCode(uploadId);

            // This thread is busy inside handleMessage, so the posted message can't be dispatched
            // before removeMessages drops it; it only sits in the queue while the step runs.
            sendEmptyMessage(actionId);

            service.uploadAlbumTask(receiver, bduss);

            removeMessages(actionId);
        }
    }

    private void runPrepareTask(BackupService service, String bduss, final ResultReceiver receiver,
            final int queryId) {
        if (!service.cancelled) {// 检测到已被取消则跳过此步骤
            final int actionId = service.getActionCode(queryId);

            sendEmptyMessage(actionId);

            service.queryAlbumTask(receiver, bduss);

            removeMessages(actionId);
        }
    }

    private void runUploadTask(Message msg, BackupService service, String bduss, final ResultReceiver receiver) {
        final int actionId = service.getActionCode(msg.what);

        sendEmptyMessage(actionId);

        service.startBackupTask(receiver, bduss);

        removeMessages(actionId);
    }

}
