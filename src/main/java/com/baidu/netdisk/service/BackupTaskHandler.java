/*
 * Handles backup requests that arrive as Messages whose obj is an Intent, on the Looper passed in.
 * It checks the Intent's login token against the current account and finishes the service if the
 * token is missing, unreadable or different. Otherwise it always runs the upload step, and for
 * prepare-backup messages also runs the query and upload steps and access$5100. Each step posts an
 * empty message whose code comes from access$3700, runs its work synchronously, then removes that
 * message.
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

/**
 * 备份任务处理Handler
 */
final class BackupTaskHandler extends Handler{
    /**
     * Weak so the handler does not keep the service alive; once cleared, handleMessage logs and
     * drops each message.
     */
    private WeakReference<BackupService> serviceRef;

    public BackupTaskHandler(BackupService service, Looper looper) {
        super(looper);
        this.serviceRef = new WeakReference<BackupService>(service);
    }

    @Override
    public void handleMessage(Message msg) {
        BackupService service = serviceRef.get();
        if (service == null) {
            NetdiskLog.warn("BackupTaskService", "service is null");
            return;
        }
        Intent intent = (Intent)msg.obj;
        String bduss;
        // A bad parcel in the extras throws here; that case is handled like a cancel.
        try {
            bduss = intent.getStringExtra("com.baidu.netdisk.EXTRA_BDUSS");
        } catch (BadParcelableException e) {
            NetdiskLog.error("BackupTaskService", "stoprefreshlock");
            service.stopRefreshLock();
            service.finishService();
            return;
        }
        // A request made under another login, or with no token, is cancelled rather than run for
        // the current account.
        if (TextUtils.isEmpty(bduss) || (!bduss.equals(AccountUtils.getInstance().getBduss()))) {
            NetdiskLog.info("BackupTaskService", "action cancel");
            service.stopRefreshLock();
            service.finishService();
            return;
        }
        final ResultReceiver callback = intent.getParcelableExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER");

        runUploadTask(msg, service, bduss, callback);

        // msg.what is matched against string hash codes, so senders must use the same strings'
        // hashCode as what.
        int action = "com.baidu.netdisk.ACTION_PREPARE_BACKUP".hashCode();
        int mtype1 = "com.baidu.netdisk.ACTION_QUERY_TASK".hashCode();
        int mtype2 = "com.baidu.netdisk.ACTION_UPLOAD_TASK".hashCode();

        if (action == msg.what) {
            runQueryTask(service, bduss, callback, mtype1);
            runPrepareTask(service, bduss, callback, mtype2);
            BackupService.access$5100(service, bduss, callback,
                    BackupService.access$5200(service, callback));
            NetdiskLog.debug("BackupTaskService", "STOP SELF AFTER UPLOAD");
            service.finishService();
        } else {
            service.finishService();
        }
    }

    private void runPrepareTask(BackupService service, String bduss, ResultReceiver callback, int mtype2) {
        // A service marked stopped skips this step, but the caller still continues.
        if (service.stopped) {
            return;
        }
        int type1 = BackupService.access$3700(service, mtype2);
        sendEmptyMessage(type1);
        service.uploadTask(callback, bduss);
        removeMessages(type1);
    }

    private void runQueryTask(BackupService service, String bduss, ResultReceiver callback, int mtype1) {
        if (service.stopped) {
            return;
        }
        int type3 = BackupService.access$3700(service, mtype1);
        sendEmptyMessage(type3);
        service.queryTask(callback, bduss);
        removeMessages(type3);
    }

    private void runUploadTask(Message msg, BackupService service, String bduss, ResultReceiver callback) {
        int what = BackupService.access$3700(service, msg.what);
        sendEmptyMessage(what);
        BackupService.access$5600(service, callback, bduss);
        removeMessages(what);
    }

}
