/*
 * Downloads, unpacks and installs the video player plugin, reporting progress and outcome through
 * notifications, local broadcasts and MessageDispatcher. run claims the manager's isDownloading
 * flag, checks storage, and fetches the plugin package with up to three attempts. It then extracts
 * the package into a temp directory under the plugin cache and lets the manager install it. Each
 * failure clears isDownloading, sends code 302 for storage or cache problems, 301 for low space or
 * 300 for a failed download, and returns. silent suppresses user-facing notifications and
 * dispatcher messages but not broadcasts.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.baidu.cyberplayer.SDKupdate;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.DownloadProgressDialogActivity;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

import java.io.File;

class PluginVideoDownloadRunnable implements Runnable {
    final VideoPlayerPluginManager helper;
    final Context context;
    /**
     * When true, notifications, dispatcher messages and the progress notification are skipped;
     * broadcasts are sent regardless.
     */
    final boolean silent;
    final Uri uri;
    final boolean forceReinstall;
    /**
     * Shows the progress dialog activity, and makes later failures send a close broadcast for it.
     */
    final boolean showDialog;
    LocalBroadcastManager broadcaster;

    PluginVideoDownloadRunnable(VideoPlayerPluginManager helper, Context context, boolean silent
            , Uri uri, boolean forceReinstall, boolean showDialog) {
        this.helper = helper;
        this.context = context;
        this.silent = silent;
        this.uri = uri;
        this.forceReinstall = forceReinstall;
        this.showDialog = showDialog;
        broadcaster = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void run() {
        // Double-checked flag: the unlocked test skips the lock when a download is already
        // running, and the re-test inside the class lock stops two threads that both passed it
        // from starting twice.
        if (!this.helper.isDownloading) {
            synchronized (VideoPlayerPluginManager.class) {
                if (this.helper.isDownloading) {
                    return;
                }
                this.helper.isDownloading = true;
                if (!silent) {
                    NotificationHelper.showPluginDownloadStart(this.context, this.helper.notificationInfo);
                }

                // Read once so every message and notification in this run agrees; dispatcher
                // messages carry 0 for an update and 1 for a first install as arg1.
                boolean isUpdate = this.helper.isUpdate;
                if (!NetDiskUtils.isExternalStorageMounted()) {
                    // Every early return clears isDownloading first, otherwise later runs would
                    // return at once.
                    this.helper.isDownloading = false;
                    if (!silent) {
                        MessageDispatcher.sendMessage(302, isUpdate ? 0 : 1, -1);
                        NotificationHelper.showPluginFailedNotify(this.context, !isUpdate, uri, forceReinstall);
                    }
                    broadcaster.sendBroadcast(new Intent(context.getPackageName() + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED")
                                    .putExtra("EXTRA_PLUGIN_VIDEO_ERROR", 302)
                    );
                    return;
                }

                // 6m
                long needSpace = 6 * 1024 * 1024;
                // 6 * 1024 * 1024 is 6,291,456 bytes of free space required before downloading.
                if (!NetDiskUtils.hasEnoughSpace(needSpace)) {
                    this.helper.isDownloading = false;
                    if (!silent) {
                        MessageDispatcher.sendMessage(301, isUpdate ? 0 : 1, -1);
                        NotificationHelper.showPluginFailedNotify(this.context, !isUpdate, uri, forceReinstall);
                    }
                    broadcaster.sendBroadcast(new Intent(context.getPackageName() + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED")
                                    .putExtra("EXTRA_PLUGIN_VIDEO_ERROR", 301)
                    );
                    return;
                }

                // The dialog is shown only after both storage checks pass, which is why only the
                // failures below send the close broadcast.
                if (showDialog) {
                    DownloadProgressDialogActivity.showDownloadingVideoPluginDialog(context, uri, forceReinstall);
                }

                SDKupdate.init(context);

                String file = null;
                // Tries at most three times and stops at the first non-empty path; the version
                // resource and URL are re-read on each attempt.
                for (int count = 0; count < 3; count++) {
                    NetdiskLog.debug("DownloadApkHelper", "准备第" + (count + 1) + "次下载视频插件，如果失败会重试。 ");
                    String tmpVersionName = context.getResources().getString(R.string.video_plugin_version);
                    // An empty version string is passed as null to getSDKUpdateURL.
                    if (TextUtils.isEmpty(tmpVersionName)) {
                        tmpVersionName = null;
                    }
                    String url = SDKupdate.getSDKUpdateURL(tmpVersionName);
                    NetdiskLog.debug("DownloadApkHelper", "开始下载视频插件");
                    // Set before the download so progress messages from it honour this run's
                    // silent flag.
                    this.helper.progressHandler.setSilent(silent);
                    file = new FileSystemServiceHelper().getVideoPluginSoFilePath(url, this.helper.apkName,
                            this.helper.progressHandler, AccountUtils.getInstance().getBduss());
                    NetdiskLog.debug("DownloadApkHelper", "结束下载视频插件");

                    if (!TextUtils.isEmpty(file)) {
                        break;
                    }
                }
                if (TextUtils.isEmpty(file)) {
                    this.helper.isDownloading = false;
                    if (!silent) {
                        MessageDispatcher.sendMessage(300
                                , isUpdate ? 0 : 1, -1);
                        NotificationHelper.showPluginFailedNotify(this.context
                                , !isUpdate, uri, forceReinstall);
                    }
                    sendCloseBroadcast(showDialog);
                    broadcaster.sendBroadcast(new Intent(context.getPackageName() + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED")
                                    .putExtra("EXTRA_PLUGIN_VIDEO_ERROR", 300)
                    );
                    return;
                }

                final File pluginFile = new File(file);
                // A returned path whose file is missing is treated as the same download failure,
                // code 300.
                if (!pluginFile.exists()) {
                    this.helper.isDownloading = false;
                    if (!silent) {
                        MessageDispatcher.sendMessage(300
                                , isUpdate ? 0 : 1, -1);
                        NotificationHelper.showPluginFailedNotify(this.context
                                , !isUpdate, uri, forceReinstall);
                    }
                    sendCloseBroadcast(showDialog);
                    broadcaster.sendBroadcast(new Intent(context.getPackageName() + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED")
                                    .putExtra("EXTRA_PLUGIN_VIDEO_ERROR", 300)
                    );
                    return;
                }

                // A null cache directory is reported with code 302, the same as unmounted storage.
                File cacheFile = VideoPlayerPluginManager.getPluginCacheDir();
                if (cacheFile == null) {
                    this.helper.isDownloading = false;
                    if (!silent) {
                        MessageDispatcher.sendMessage(302, isUpdate ? 0 : 1, -1);
                        NotificationHelper.showPluginFailedNotify(this.context, !isUpdate, uri, forceReinstall);
                    }
                    sendCloseBroadcast(showDialog);
                    broadcaster.sendBroadcast(new Intent(context.getPackageName() + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_FAILED")
                                    .putExtra("EXTRA_PLUGIN_VIDEO_ERROR", 302)
                    );

                    NetdiskLog.debug("DownloadApkHelper", "cache file not found");
                    return;
                }


                // START_INSTALL is sent before extraction so listeners know the download stage is
                // over.
                broadcaster.sendBroadcast(new Intent(context.getPackageName() + ".ACTION_PLUGIN_VIDEO_START_INSTALL"));
                //解压插件包
                String tempPath = cacheFile.getAbsolutePath() + "temp/";
                // The archive is unpacked into a temp path built by appending temp/ to the cache
                // path, and installExtractedPlugin then receives both the cache and temp paths.
                GzipTarExtractor.extract(pluginFile.getAbsolutePath(), tempPath);
                helper.installExtractedPlugin(context,cacheFile.getAbsolutePath(), tempPath);
                OpenFileHelper.getInstance().resetViewerState();

                broadcaster.sendBroadcast(new Intent(context.getPackageName() + ".ACTION_PLUGIN_VIDEO_DOWNLOAD_SUCCESS"));
                if (!silent) {
                    NotificationHelper.showPluginFinishNotify(this.context, file
                            , R.string.notification_download_video_player_plugin_apk);
                    // Messages 1 and 0 make DownloadProgressHandler show the update or
                    // first-install success toast.
                    if (isUpdate) {
                        this.helper.progressHandler.sendEmptyMessage(1);
                    } else {
                        this.helper.progressHandler.sendEmptyMessage(0);
                    }
                }
                NetdiskLog.debug("DownloadApkHelper"
                        , "插件路径 :" + pluginFile);
                this.helper.isDownloading = false;
            }
        }
    }

    /**
     * Only sends the close broadcast when a dialog was requested, so a dialog that was never
     * opened gets nothing to close.
     */
    private void sendCloseBroadcast(boolean showDialog){
        if (showDialog) {
            broadcaster.sendBroadcast(new Intent(context.getPackageName() + ".ACTION_PLUGIN_VIDEO_CLOSE"));
            NetdiskLog.debug("DownloadApkHelper", "sendBroadcast ACTION_PLUGIN_VIDEO_CLOSE");
        }
    }

}
