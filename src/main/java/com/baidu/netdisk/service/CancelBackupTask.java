/*
 * Ends an album backup run off the main thread: it first notes whether any backup succeeded, then
 * destroys the backup task manager and uploads the user configuration through the service with
 * that flag.
 */
package com.baidu.netdisk.service;

import android.os.AsyncTask;
import android.os.ResultReceiver;

import com.baidu.netdisk.backup.scheduler.AlbumBackupTaskManager;

/**
 * Runs off the main thread. It ends a backup run and then uploads the user configuration.
 */
class CancelBackupTask extends AsyncTask<Void, Void, Void> {

    final BackupService service;
    final String bduss;
    final ResultReceiver receiver;

    CancelBackupTask(BackupService service, String bduss, ResultReceiver receiver) {
        this.service = service;
        this.bduss = bduss;
        this.receiver = receiver;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // 判断是否有备份成功的数据
        final boolean success = AlbumBackupTaskManager.getInstance().getSuccessCount(BackupService.albumLock) > 0;

        AlbumBackupTaskManager.getInstance().destroy();

        // Runs only after destroy; success tells whether this run backed up anything, and receiver
        // gets the answer.
        service.uploadUserConf(bduss, receiver, success);

        return null;
    }

}
