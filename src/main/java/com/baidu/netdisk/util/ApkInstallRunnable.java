/*
 * Fetches an APK for the given Version and hands it to the system installer. run asks
 * FileSystemServiceHelper for the local APK path using the version URL, the manager's apkName and
 * the account's BDUSS. It then branches three ways: no path, a path whose file is missing, or an
 * existing file that is announced and opened for install.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.Version;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk_ss.R;

import java.io.File;

class ApkInstallRunnable implements Runnable {
    final VideoPlayerPluginManager helper;
    final Version version;
    final Context context;

    ApkInstallRunnable(VideoPlayerPluginManager helper, Version version, Context context) {
        this.helper = helper;
        this.version = version;
        this.context = context;
    }

    @Override
    public void run() {
        // This local shadows the field, so the VideoPlayerPluginManager is reached through
        // this.helper below.
        FileSystemServiceHelper helper = new FileSystemServiceHelper();
        String path = helper.getAppApkPath(version.url, this.helper.apkName,
                AccountUtils.getInstance().getBduss());

        NetdiskLog.info("DownloadApkHelper", "url=" + version.url);
        if (!TextUtils.isEmpty(path)) {
            File apk = new File(path);
            if (apk.exists()) {
                // The finished notification uses the app-version text only when apkName equals
                // APP_APK_NAME; any other name gets the video-plugin text.
                int resId = this.helper.apkName.equals(VideoPlayerPluginManager.APP_APK_NAME) ? R.string.apk_version_info
                        : R.string.notification_download_video_player_plugin_apk;
                NotificationHelper.showUpdateFinishNotify(this.context, version, path, resId);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
                // is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(path)),
                        "application/vnd.android.package-archive");
                this.context.startActivity(intent);
            } else {
                NotificationHelper.showUpdateFailedNotify(this.context, version);
            }
        } else {
            // Only an empty path also tells the manager the download failed; a missing file just
            // shows the failed notification.
            NotificationHelper.showUpdateFailedNotify(this.context, version);
            this.helper.handleApkDownloadFailed(this.context, false);
        }
    }
}
