/*
 * Starts a client-update APK download and routes its outcome to notifications. run first registers
 * a DownloadProgressCallback on the application context for the update library's progress and
 * status broadcasts. Only then does it ask UpgradeDelegate to start the download, so no status
 * change is sent before a listener exists. The callback later reads context, info and apkPath from
 * this object and unregisters the receiver.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.content.IntentFilter;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;

class ApkDownloadRunnable implements Runnable {
    final VideoPlayerPluginManager helper;
    final ClientUpdateInfo info;
    final Context context;
    final String apkPath;

    ApkDownloadRunnable(VideoPlayerPluginManager helper, ClientUpdateInfo info,
            Context context, String path) {
        this.helper = helper;
        this.info = info;
        this.context = context;
        this.apkPath = path;
    }

    @Override
    public void run() {
        NetdiskLog.info("DownloadApkHelper", "url=" + info.mDownurl);
        IntentFilter filterProgress = new IntentFilter();
        filterProgress.addAction("com.baidu.clientupdate.download.PROGRESS_CHANGE");
        filterProgress.addAction("com.baidu.clientupdate.download.STATUS_CHANGE");

        DownloadProgressCallback downloadCallBack = new DownloadProgressCallback(this);
        com.baidu.xcloud.netdisk.upgrade.UpgradeDelegate.registerDownloadReceiver(context.getApplicationContext()
                , filterProgress, downloadCallBack);

        com.baidu.xcloud.netdisk.upgrade.UpgradeDelegate.startDownload2(context, info);
    }
}
