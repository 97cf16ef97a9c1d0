/*
 * Receives update-library download events for one ApkDownloadRunnable and turns the final state
 * into a notification. Only FINISH and FAILED act; each shows the matching notification and
 * unregisters the receiver from the same application context it was registered on. Other states,
 * null downloads and the integer callback are ignored.
 */
package com.baidu.netdisk.util;

import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.baidu.xcloud.netdisk.upgrade.DownloadCallBack;

class DownloadProgressCallback implements DownloadCallBack {
    final ApkDownloadRunnable task;

    DownloadProgressCallback(ApkDownloadRunnable task) {
        this.task = task;
    }

    @Override
    public void a(int code) {
    }

    @Override
    public void a(Download download) {
        if (download != null) {
            if (download.getState() == DownloadState.FINISH) {
                NotificationHelper.showUpdateFinishNotify(this.task.context, this.task.info, this.task.apkPath);
                com.baidu.xcloud.netdisk.upgrade.UpgradeDelegate.unregisterDownloadReceiver(this.task.context.getApplicationContext());
            }
            if (download.getState() == DownloadState.FAILED) {
                NotificationHelper.showUpdateFailedNotify(this.task.context, this.task.info);
                com.baidu.xcloud.netdisk.upgrade.UpgradeDelegate.unregisterDownloadReceiver(this.task.context.getApplicationContext());
            }
        }
    }
}
