/*
 * Receives backup progress events and, keyed on each event's type, updates the shared album task
 * manager, the local backup-state records and the owning service's errorCode. Types 6, 102 and 103
 * set or clear the manager's current bean, always passing BackupService.albumLock, so the bean is
 * set when an upload starts and cleared when it succeeds or fails. Only type 6 reports back
 * through the ResultReceiver, and unknown types are ignored.
 */
package com.baidu.netdisk.service;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.IBackupCallback;
import com.baidu.netdisk.backup.scheduler.AlbumBackupTaskManager;
import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupFlags;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.NetdiskLog;

class BackupCallback implements IBackupCallback {

    /**
     * The receiver and account are fixed at construction; bduss is read only to cancel the backup
     * when a failed task is marked finished.
     */
    private ResultReceiver resultReceiver;
    private String bduss;
    private BackupService service;

    public BackupCallback(ResultReceiver resultReceiver, String bduss, BackupService service) {
        this.resultReceiver = resultReceiver;
        this.service = service;
        this.bduss = bduss;
    }

    @Override
    public void onBackupCallback(BackupInfo info) {

        switch (info.getType()) {
            case 2:
                // Keeps the first recorded state: a later type-2 event never overwrites a nonzero
                // errorCode. With no break here, type 2 goes on into the 101 case and also clears
                // the tasks using the info's total.
                if (service.errorCode == 0) {
                    service.errorCode = info.getState();
                }
            case 101: {
                AlbumBackupTaskManager.getInstance().clearTasks(info.getTotal());
                break;
            }
            case 6: {
                AlbumBackupFlags.setUploadStarted(true);
                // 设置当前正在备份的内容
                AlbumBackupTaskManager.getInstance().setCurrentBean(info.getAlbumBackupBean(),
                        BackupService.albumLock);
                // The receiver gets a new BackupInfo built from 6, not the incoming info, under
                // result code 1.
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.baidu.netdisk.EXTRA_RESULT", new BackupInfo(
                        6));
                resultReceiver.send(1, bundle);
                break;
            }
            case 102: {
                NetdiskLog.i("BackupTaskService", "task finish");
                AlbumBackupTaskManager.getInstance().incrementSuccessCount(BackupService.albumLock);
                // The helper is built with the account's current bduss, not the bduss field; the
                // bean is recorded with flags false, true before the current bean is cleared.
                FileSystemProviderHelper fileSystemHelper = new FileSystemProviderHelper(
                        AccountUtils.getInstance().getBduss());

                fileSystemHelper.updateBackupState(NetDiskApplication.getInstance(),
                        info.getAlbumBackupBean(), false, true);

                AlbumBackupTaskManager.getInstance().setCurrentBean(null,
                        BackupService.albumLock);

                break;
            }
            case 103: {
                NetdiskLog.i("BackupTaskService", "task failed insert failed db");
                // There are three outcomes. Finished cancels the whole backup and then sets
                // errorCode 1009, overwriting any earlier code. Started records the bean with
                // false, true, as a success does. Otherwise the bean is recorded with false,
                // false.
                if (info.isFinished()) {
                    if (service != null) {
                        service.cancelBackup(bduss, resultReceiver);
                        NetdiskLog.v("BackupTaskService",
                                "LACK_OF_REMOTE_SPACE_STOP_BACKUP");
                        service.errorCode = 1009;
                    }
                } else if (info.isStarted()) {
                    FileSystemProviderHelper fileSystemHelper = new FileSystemProviderHelper(
                            AccountUtils.getInstance().getBduss());

                    fileSystemHelper.updateBackupState(NetDiskApplication.getInstance(),
                            info.getAlbumBackupBean(), false, true);

                } else {
                    FileSystemProviderHelper fileSystemHelper = new FileSystemProviderHelper(
                            AccountUtils.getInstance().getBduss());

                    fileSystemHelper.updateBackupState(NetDiskApplication.getInstance(),
                            info.getAlbumBackupBean(), false, false);
                }
                AlbumBackupTaskManager.getInstance().setCurrentBean(null,
                        BackupService.albumLock);
                break;
            }
            default:
                break;
        }

    }
}
