/*
 * Posts, updates and cancels status-bar notifications for uploads, downloads, album sync,
 * app-update downloads, video-plugin downloads and offline files, and clears shared state held in
 * AppConfig. initNotifications must run first. It stores the shared NotificationManager and builds
 * the reusable Notification objects that the upload, download and album-sync methods later change
 * and post again under fixed ids. In most flows a progress notification is posted under one id,
 * and the result is posted under another id while the progress id is cancelled. The static
 * backupRunning and albumSyncRunning flags are switched as upload and download notifications start
 * and finish.
 */
package com.baidu.netdisk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.netdisk.io.model.filesystem.Version;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.AlbumSettings;
import com.baidu.netdisk.ui.MainActivity;
import com.baidu.netdisk.ui.view.OfflineResourcesActivity;
import com.baidu.netdisk_ss.R;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 管理通知栏消息
 */
public class NotificationHelper {
    /**
     * Set only by initNotifications. Methods that use it without a null check, such as
     * showAlbumSyncNotify and the update and plugin methods, throw NullPointerException if called
     * before that.
     */
    private static NotificationManager notificationManager;

    /**
     * Built once in initNotifications and then changed in place (content, icon, flags) and posted
     * again. Posting under the same id replaces the visible entry instead of adding a new one.
     */
    static Notification uploadStartNotification;
    static Notification uploadCompleteNotification;
    static Notification downloadStartNotification;
    static Notification downloadCompleteNotification;
    static Notification backupCompleteNotification;
    static Notification albumSyncNotification;
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * These five are rebuilt on every call of their show methods, not in initNotifications, so
     * they are null until the first such call.
     */
    static Notification updateProgressNotification;
    static Notification updateFinishNotification;
    static Notification updateFailedNotification;
    static Notification pluginProgressNotification;
    static Notification pluginFailedNotification;

    /**
     * Set to false by updateDownloadNotify when download progress is posted, and to true by
     * finishDownloadNotify.
     */
    private static boolean albumSyncRunning = false;

    /**
     * Set to false by updateUploadNotify when upload progress is posted, and to true by
     * finishUploadNotify.
     */
    private static boolean backupRunning = false;

    private static boolean pluginRunning = false;

    /**
     * Evaluated once at class load. On API 19 and later the _v19 drawable variants are chosen.
     */
    private static final boolean supportsNewIcons = Build.VERSION.SDK_INT >= 19;

    /**
     * Must be called before the upload, download and album-sync methods. Those methods skip their
     * work, or throw, while the fields set here are still null.
     */
    public static void initNotifications(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        uploadStartNotification = new Notification(supportsNewIcons ? R.drawable.stat_sys_upload_v19
                : R.drawable.stat_sys_upload, context.getText(R.string.statusbar_start_upload_tickerText), 0);

        // This timestamp is taken at init time. finishUploadNotify overwrites when before each
        // post.
        uploadCompleteNotification = new Notification(supportsNewIcons ? R.drawable.stat_sys_complete_v19
                : R.drawable.stat_sys_complete, context.getText(R.string.upload_complete_normal),
                System.currentTimeMillis());

        Intent uploadIntent = new Intent(context, MainActivity.class);
        uploadIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        uploadIntent.putExtra("INDEX_KEY", 2);
        uploadIntent.putExtra("TASK_LIST_TYPE", 0);
        PendingIntent uploadPendingIntent = PendingIntent.getActivity(context, 0, uploadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        downloadStartNotification = new Notification(supportsNewIcons ? R.drawable.stat_sys_download_v19
                : R.drawable.stat_sys_download, context.getText(R.string.statusbar_start_downloading_tickerText), 0);

        downloadCompleteNotification = new Notification(supportsNewIcons ? R.drawable.stat_sys_complete_v19
                : R.drawable.stat_sys_complete, context.getText(R.string.download_complete_normal),
                System.currentTimeMillis());

        Intent downloadIntent = new Intent(context, MainActivity.class);
        downloadIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        downloadIntent.putExtra("INDEX_KEY", 2);
        downloadIntent.putExtra("TASK_LIST_TYPE", 1);
        PendingIntent downloadPendingIntent = PendingIntent.getActivity(context, 1, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The negated test selects the same icons as the other notifications, that is, the _v19
        // icon on API 19 and later.
        backupCompleteNotification = new Notification(!supportsNewIcons ? R.drawable.stat_sys_complete :
                R.drawable.stat_sys_complete_v19, context.getText(R.string.backup_complete),
                System.currentTimeMillis());
        Intent intentBackupSettings = new Intent(context, MainActivity.class);
        intentBackupSettings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle mBundle = new Bundle();
        mBundle.putString("backup_com_dir", AppConfig.deviceModelHeader);
        intentBackupSettings.putExtras(mBundle);
        intentBackupSettings.putExtra("INDEX_KEY", 0);
        PendingIntent mBackupPendingIntent = PendingIntent.getActivity(context, 2, intentBackupSettings, PendingIntent.FLAG_UPDATE_CURRENT);

        // 相册同步
        albumSyncNotification = new Notification(supportsNewIcons ? R.drawable.stat_sys_upload_anim1_v19
                : R.drawable.stat_sys_upload_anim1 , context.getText(R.string.album_sync_notification_title),
                System.currentTimeMillis());

    }


    /**
     * show update progress notification for update
     * @param context Context
     * @param notifyID int
     */
    public static void showUpdateProgressNotify(final Context context, final int notifyID, final Version version) {
        // Removes all three update ids first, so an old finished or failed entry does not remain
        // beside the new progress entry.
        if (context == null || version == null) {
            throw new IllegalArgumentException();
        }
        String text;
        String expandText;
        cancelUpdateNotifications(context);
        // notifyID names a string resource used as a format pattern, and version.version fills its
        // first placeholder.
        text = String.format(context.getString(notifyID), version.version);
        expandText = "";
        updateProgressNotification = new Notification(supportsNewIcons ? R.drawable.stat_sys_download_anim1_v19
                : R.drawable.stat_sys_download_anim1, text, System.currentTimeMillis());
        // For id 1010, createPendingIntent returns a PendingIntent wrapping an empty Intent.
        updateProgressNotification.setLatestEventInfo(context, text, expandText, createPendingIntent(1010, null, context));
        // Posting under 1010 replaces any earlier update-progress notification.
        notificationManager.notify(1010, updateProgressNotification);
    }

    /**
     * show update finish notification for update
     * @param context Context
     * @param version Version
     * @param filePath String
     */
    public static void showUpdateFinishNotify(final Context context, final Version version, final String filePath,
                                              final int notifyID) {
        if (context == null || version == null) {
            throw new IllegalArgumentException();
        }
        String text;
        String expandText;
        // Unlike the progress method, this one does not call cancelUpdateNotifications. It removes
        // only the progress id, just before it posts the finished entry.
        text = String.format(context.getString(notifyID), version.version);
        expandText = context.getString(R.string.download_apk_finish);
        updateFinishNotification = new Notification(supportsNewIcons ? R.drawable.stat_sys_download_anim1_v19
                : R.drawable.stat_sys_download_anim1, text, System.currentTimeMillis());
        // For id 1011 the tap target opens filePath with the package-archive MIME type through
        // ACTION_VIEW. A null filePath throws NullPointerException inside new File.
        updateFinishNotification.setLatestEventInfo(context, text, expandText, createPendingIntent(1011, filePath, context));
        notificationManager.cancel(1010);
        notificationManager.notify(1011, updateFinishNotification);
    }

    /**
     * show update failed notification for update
     * @param context Context
     * @param version Version
     */
    public static void showUpdateFailedNotify(final Context context, final Version version) {
        if (context == null || version == null) {
            throw new IllegalArgumentException();
        }
        String text;
        String expandText;
        text = String.format(context.getString(R.string.apk_version_info), version.version);
        expandText = context.getString(R.string.apk_download_failed);
        updateFailedNotification = new Notification(supportsNewIcons ? R.drawable.stat_sys_download_anim1_v19
                : R.drawable.stat_sys_download_anim1,
                text, System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the entry when the user taps it. Because the flags are assigned
        // rather than combined, no other flags stay set.
        updateFailedNotification.flags = Notification.FLAG_AUTO_CANCEL;
        updateFailedNotification.setLatestEventInfo(context, text, expandText, createPendingIntent(1010, null, context));
        notificationManager.cancel(1010);
        // The failure is posted under its own id, 1012. It stays until it is tapped or
        // cancelUpdateNotifications runs.
        notificationManager.notify(1012, updateFailedNotification);
    }

    /**
     * show update progress notification for clientupdate
     * @param context Context
     * @param notifyID int
     * @param clientUpdateInfo ClientUpdateInfo
     */
    public static void showUpdateProgressNotify(final Context context, final int notifyID, final ClientUpdateInfo clientUpdateInfo) {
        // Works like the Version overload, but takes the name from mVername and always uses the
        // pre-19 icon.
        if (context == null || clientUpdateInfo == null) {
            throw new IllegalArgumentException();
        }
        String text;
        String expandText;
        cancelUpdateNotifications(context);
        text = String.format(context.getString(notifyID), clientUpdateInfo.mVername);
        expandText = "";
        updateProgressNotification = new Notification(R.drawable.stat_sys_download_anim1, text, System.currentTimeMillis());
        updateProgressNotification.setLatestEventInfo(context, text, expandText, createPendingIntent(1010, null, context));
        notificationManager.notify(1010, updateProgressNotification);
    }

    /**
     * show update finish notification for clientupdate
     * @param context Context
     * @param textPrefix String
     */
    public static void showUpdateFinishNotify(final Context context, final ClientUpdateInfo clientUpdateInfo, final String textPrefix) {
        if (context == null || clientUpdateInfo == null) {
            throw new IllegalArgumentException();
        }
        String text;
        String expandText;
        // The prefix is joined to the version name without formatting. A null textPrefix becomes
        // the text "null" through string concatenation.
        text = textPrefix + clientUpdateInfo.mVername;
        expandText = context.getString(R.string.download_apk_finish);
        updateFinishNotification = new Notification(R.drawable.stat_sys_download_anim1,
                text, System.currentTimeMillis());
        // No tap target is passed, unlike the Version overload, which opens the downloaded APK.
        updateFinishNotification.setLatestEventInfo(context, text, expandText, null);
        notificationManager.cancel(1010);
        notificationManager.notify(1011, updateFinishNotification);
    }

    /**
     * show update failed notification for clientupdate
     * @param context Context
     */
    public static void showUpdateFailedNotify(final Context context, final ClientUpdateInfo clientUpdateInfo) {
        if (context == null || clientUpdateInfo == null) {
            throw new IllegalArgumentException();
        }
        String text;
        String expandText;
        text = String.format(context.getString(R.string.apk_version_info), clientUpdateInfo.mVername);
        expandText = context.getString(R.string.apk_download_failed);
        updateFailedNotification = new Notification(R.drawable.stat_sys_download_anim1
                , text, System.currentTimeMillis());
        updateFailedNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // Reuses the empty-Intent tap target of id 1010, even though the entry is posted under
        // 1012.
        updateFailedNotification.setLatestEventInfo(context, text, expandText, createPendingIntent(1010, null, context));
        notificationManager.cancel(1010);
        notificationManager.notify(1012, updateFailedNotification);
    }

    /**
     * 开始获取视频插件.
     * @param context
     * @param titleResId
     */
    public static void showPluginDownloadStart(Context context, int titleResId) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        NetdiskLog.verbose("NetDisk", "createGetPluginStartNotify");
        String title = context.getString(titleResId);
        String content = context.getString(R.string.video_plugin_downloading);
        // This is the same API 19 choice as supportsNewIcons, tested inline.
        int iconId = R.drawable.stat_sys_download_anim1;
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            iconId = R.drawable.stat_sys_download_anim1_v19;
        }
        pluginProgressNotification = new Notification(iconId, title,
                System.currentTimeMillis());
        // The progress entry gets the empty-Intent tap target that createPendingIntent returns for
        // id 1013.
        pluginProgressNotification.setLatestEventInfo(context, title, content, createPendingIntent(1013, null, context));
        if (notificationManager != null || downloadCompleteNotification != null) {
            notificationManager.notify(1013, pluginProgressNotification);
            // Removes an earlier plugin failure entry (1015), so a new attempt does not show both
            // progress and failure.
            notificationManager.cancel(1015);
        }
    }

    /**
     * 更新进度.
     * @param context
     * @param titleResId
     * @param current
     */
    public static void updatePluginDownloadProgress(Context context
                                                    , int titleResId, int current) {
        // Does nothing until showPluginDownloadStart has built the notification and
        // initNotifications has set the manager.
        if (pluginProgressNotification != null && notificationManager != null) {
            String title = context.getString(titleResId);
            // current is shown as a percentage, so 42 gives the text "42%".
            String content = current + "%";
            pluginProgressNotification.setLatestEventInfo(context, title, content, createPendingIntent(1013, null, context));
            // Posting under 1013 again updates the existing progress entry in place.
            notificationManager.notify(1013, pluginProgressNotification);
        }
    }

    /**
     * 完成
     * @param context
     * @param title
     * @param titleResId
     */
    public static void showPluginFinishNotify(Context context, String title, int titleResId) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        NetdiskLog.verbose("NetDisk", "createGetPluginFinishNotify");
        // Only removes the plugin progress entry. No completion notification is posted.
        notificationManager.cancel(1013);
    }

    /**
     * 失败
     */
    public static void showPluginFailedNotify(Context context, boolean show, Uri uri, boolean newInstall) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        NetdiskLog.verbose("NetDisk", "createGetPluginFailedNotify");
        // When show is false, only the progress entry is removed, through the cancel after this
        // block.
        if (show) {
            String title = context.getString(R.string.notification_download_video_player_plugin_apk);
            String content = context.getString(R.string.video_plugin_install_failed_notification);
            int iconId = R.drawable.stat_sys_download_anim1;
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                iconId = R.drawable.stat_sys_download_anim1_v19;
            }
            pluginFailedNotification = new Notification(iconId, title,
                    System.currentTimeMillis());
            pluginFailedNotification.flags = Notification.FLAG_AUTO_CANCEL;
            // Tapping starts the service Intent returned by
            // FileSystemServiceHelper.retryInstallVideoPlugin for this uri and newInstall.
            pluginFailedNotification.setLatestEventInfo(context, title, content, createPluginInstallPendingIntent(context, uri, newInstall));
            notificationManager.notify(1015, pluginFailedNotification);
        }
        // Runs on both branches, so the plugin progress entry is always cleared.
        notificationManager.cancel(1013);
    }

    /**
     * Maps a notification id to its tap target: 1010 and 1013 get an empty Intent, 1011 gets an
     * install view of filePath, and any other id returns null. All of them use request code 0 with
     * FLAG_UPDATE_CURRENT.
     */
    private static PendingIntent createPendingIntent(final int id, String filePath, final Context context) {
        Intent intent;
        PendingIntent pendingIntent = null;
        switch (id) {
            case 1010:
                pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 1011:
                intent = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type lets the system package installer handle the file.
                intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 1013:
                // 进度 无intent
                pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }

        return pendingIntent;
    }

    private static PendingIntent createPluginInstallPendingIntent(Context context, Uri uri, boolean newInstall) {
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call whose Intent matches replaces
        // the extras of the earlier PendingIntent. The notification then retries with the latest
        // uri and newInstall.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, FileSystemServiceHelper.retryInstallVideoPlugin(context, uri, newInstall),
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Gets its own NotificationManager, so it works even before initNotifications.
     */
    public static void showTransientNotify(Context context, String notifyText) {
        Notification notification;
        NotificationManager notificationManager;
        notification = new Notification(supportsNewIcons ? R.drawable.stat_sys_upload_anim1_v19
                : R.drawable.stat_sys_upload_anim1, notifyText, 0);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.setLatestEventInfo(context, null, notifyText,
                PendingIntent.getActivity(context, 3,
                        new Intent(context, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The entry is posted and then cancelled at once under 1009, so it does not stay in the
        // notification list.
        notificationManager.notify(1009, notification);
        notificationManager.cancel(1009);
    }

    /**
     * 上传文件
     *
     * @param context
     */
    public static void updateUploadNotify(Context context, String from, String to, int percent) {
        Intent uploadIntent = new Intent(context, MainActivity.class);
        uploadIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        uploadIntent.putExtra("INDEX_KEY", 2);
        uploadIntent.putExtra("TASK_LIST_TYPE", 0);
        // Uses request code 0 and the same extras as the upload intent in initNotifications, so
        // FLAG_UPDATE_CURRENT refreshes one shared PendingIntent.
        PendingIntent uploadPendingIntent = PendingIntent.getActivity(context, 0, uploadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Does nothing before initNotifications has built the upload notification.
        if (uploadStartNotification != null) {
            uploadStartNotification.setLatestEventInfo(context,
                    context.getText(R.string.statusbar_title_tickerText),
                    from,
                    uploadPendingIntent);
            uploadStartNotification.icon = supportsNewIcons ? R.drawable.stat_sys_upload_v19
                    : R.drawable.stat_sys_upload;
            // Assigning FLAG_ONGOING_EVENT replaces any earlier flags and keeps the user from
            // swiping the progress entry away.
            uploadStartNotification.flags = Notification.FLAG_ONGOING_EVENT;

            if (notificationManager != null) {
                notificationManager.notify(1000,
                        uploadStartNotification);
                // While uploads are in progress the backup flag is false, and any earlier
                // upload-complete entry (1005) is removed so that only the progress entry shows.
                setBackupRunning(false);
                notificationManager.cancel(1005);
            }
        }
    }

    public static void finishUploadNotify(Context context, String uploadSuccess, int uploadFail) {
        if (notificationManager != null) {
            // uploadSuccess is the summary text. An empty string means there is no result: the
            // progress entry is removed and nothing is posted. A null value throws
            // NullPointerException here.
            if (uploadSuccess.equals("")) { // 上传无结果
                notificationManager.cancel(1000);
                setBackupRunning(true);
            } else if (uploadCompleteNotification != null) {
                // A failure count above zero switches to the failed icon. Zero or a negative count
                // keeps the complete icon.
                if (uploadFail > 0) {
                    uploadCompleteNotification.icon = supportsNewIcons ? R.drawable.stat_sys_failed_v19
                            : R.drawable.stat_sys_failed;
                } else {
                    uploadCompleteNotification.icon = supportsNewIcons ? R.drawable.stat_sys_complete_v19
                            : R.drawable.stat_sys_complete;
                }
                Intent uploadIntent = new Intent(context, MainActivity.class);
                uploadIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                uploadIntent.putExtra("TASK_LIST_TYPE", 0);
                uploadIntent.putExtra("INDEX_KEY", 2);
                PendingIntent uploadPendingIntent = PendingIntent.getActivity(context, 0, uploadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                uploadCompleteNotification.setLatestEventInfo(context,
                        context.getText(R.string.statusbar_title_tickerText),
                        uploadSuccess,
                        uploadPendingIntent);
                // The timestamp is refreshed so each completion shows the current time, not the
                // time set in initNotifications.
                uploadCompleteNotification.when = System.currentTimeMillis();
                uploadCompleteNotification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(1005,
                        uploadCompleteNotification);
                // The progress entry is cancelled after the result is posted. backupRunning then
                // goes back to true.
                notificationManager.cancel(1000);
                setBackupRunning(true);
            }
        }
    }

    /**
     * Mirrors updateUploadNotify using ids 1001 for progress and 1004 for completion, request code
     * 1 and TASK_LIST_TYPE 1. It clears albumSyncRunning instead of backupRunning.
     */
    public static void updateDownloadNotify(Context context, String from, String to, int percent) {
        if (context != null) {
            Intent downloadIntent = new Intent(context, MainActivity.class);
            downloadIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            downloadIntent.putExtra("INDEX_KEY", 2);
            downloadIntent.putExtra("TASK_LIST_TYPE", 1);
            PendingIntent downloadPendingIntent = PendingIntent.getActivity(context, 1, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (downloadStartNotification != null) {
                downloadStartNotification.setLatestEventInfo(context,
                        context.getText(R.string.statusbar_title_tickerText),
                        from,
                        downloadPendingIntent);
                downloadStartNotification.icon = supportsNewIcons ? R.drawable.stat_sys_download_v19
                        : R.drawable.stat_sys_download;
                downloadStartNotification.flags = Notification.FLAG_ONGOING_EVENT;

                if (notificationManager != null) {
                    notificationManager.notify(1001,
                            downloadStartNotification);
                    // Download progress sets albumSyncRunning to false and removes any earlier
                    // download-complete entry.
                    setAlbumSyncRunning(false);
                    notificationManager.cancel(1004);
                }
            }
        }
    }

    public static void finishDownloadNotify(Context context, String downloadSuccess,
                                            int downloadFail) {
        if (notificationManager == null && downloadCompleteNotification == null) {
            return;
        }
        // An empty summary means no result: the progress entry is only cancelled. A null
        // downloadSuccess throws NullPointerException.
        if (downloadSuccess.equals("")) {
            setAlbumSyncRunning(true); // 下载无结果
            notificationManager.cancel(1001);
        } else {
            // Any failure count above zero selects the failed icon for the completion entry.
            if (downloadFail > 0) {
                downloadCompleteNotification.icon = supportsNewIcons ? R.drawable.stat_sys_failed_v19
                        : R.drawable.stat_sys_failed;
            } else {
                downloadCompleteNotification.icon = supportsNewIcons ? R.drawable.stat_sys_complete_v19
                        : R.drawable.stat_sys_complete;
            }
            Intent downloadIntent = new Intent(context, MainActivity.class);
            downloadIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            downloadIntent.putExtra("INDEX_KEY", 2);
            downloadIntent.putExtra("TASK_LIST_TYPE", 1);
            PendingIntent downloadPendingIntent = PendingIntent.getActivity(context, 1, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            downloadCompleteNotification.setLatestEventInfo(context,
                    context.getText(R.string.statusbar_title_tickerText),
                    downloadSuccess,
                    downloadPendingIntent);
            downloadCompleteNotification.flags = Notification.FLAG_AUTO_CANCEL;
            // The timestamp is refreshed on every completion, so the entry shows the finish time.
            downloadCompleteNotification.when = System.currentTimeMillis();
            notificationManager.notify(1004,
                    downloadCompleteNotification);
            // albumSyncRunning becomes true on both outcome branches once downloads end.
            setAlbumSyncRunning(true);
            notificationManager.cancel(1001);
        }
    }

    /**
     * Gets its own NotificationManager and always uses the pre-19 complete icon, so it does not
     * depend on initNotifications or supportsNewIcons.
     */
    public static void showOfflineNotify(Context context, String filename) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.stat_sys_complete,
                filename, 0);

        Intent offlineIntent = new Intent(context, OfflineResourcesActivity.class);
        offlineIntent.putExtra("com.baidu.netdisk.NAVIGATE_2_OFFLINE_ACTIVITY", true);
        PendingIntent offlinePendingIntent = PendingIntent.getActivity(context, 0, offlineIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, filename,
                context.getString(R.string.check_by_click),
                offlinePendingIntent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Each call posts under 3001 and replaces the previous offline entry, so only the latest
        // filename is shown.
        notificationManager.notify(3001, notification);
    }

    public static void showAlbumSyncNotify(Context context) {
        // The PendingIntent targets a different component from the upload intent, so it does not
        // collide with it despite sharing request code 0.
        Intent downloadIntent = new Intent(context, AlbumSettings.class);
        downloadIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        downloadIntent.putExtra("from", "notification");
        PendingIntent downloadPendingIntent = PendingIntent.getActivity(context, 0, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Both albumSyncNotification and notificationManager are dereferenced without a check, so
        // initNotifications must have run.
        albumSyncNotification.setLatestEventInfo(context,
                context.getText(R.string.album_sync_notification_title),
                context.getText(R.string.album_sync_notification_content),
                downloadPendingIntent);
        albumSyncNotification.flags = Notification.FLAG_AUTO_CANCEL;
        albumSyncNotification.when = System.currentTimeMillis();
        notificationManager.notify(1007,
                albumSyncNotification);
    }

    public static boolean isAlbumSyncRunning() {
        return albumSyncRunning;
    }

    public static void setAlbumSyncRunning(boolean run) {
        albumSyncRunning = run;
    }

    public static boolean isBackupRunning() {
        return backupRunning;
    }

    public static void setBackupRunning(boolean run) {
        backupRunning = run;
    }

    /**
     * cancel all update notifications
     * @param context
     */
    public static void cancelUpdateNotifications(final Context context) {
        // Uses its own NotificationManager, so the update progress methods can call it before
        // initNotifications.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1010);
        notificationManager.cancel(1012);
        notificationManager.cancel(1011);
    }

    /**
     * Removes the transfer, completion and offline notifications. It does not touch the update
     * (1010–1012), plugin (1013, 1015) or album-sync (1007) ids. It then resets a set of AppConfig
     * values to zero or the empty string.
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1000);
        nm.cancel(1001);
        nm.cancel(1004);
        nm.cancel(1005);
        nm.cancel(1003);

        nm.cancel(2000);
        nm.cancel(2001);
        nm.cancel(2002);
        nm.cancel(2003);
        nm.cancel(2004);
        nm.cancel(2005);

        nm.cancel(3001);
        // clear appConfig
        AppConfig.uploadThreadCount = 0;
        AppConfig.retryIntervalSeconds = 0;
        AppConfig.pageSize = 0;
        AppConfig.thumbnailCacheSize = 0;
        AppConfig.viewMode = 0;
        AppConfig.uploadPath = "";
        AppConfig.downloadPath = "";
        AppConfig.sessionId = "";
        AppConfig.cookieValue = "";
        AppConfig.shareKey = "";
        AppConfig.shareUrl = "";

        // Each collection is emptied in place only if it is non-null. Null collections are left
        // null.
        if (AppConfig.downloadQueue != null) {
            AppConfig.downloadQueue.clear();
        }
        if (AppConfig.uploadQueue != null) {
            AppConfig.uploadQueue.clear();
        }
        if (AppConfig.recentFiles != null) {
            AppConfig.recentFiles.clear();
        }
        if (AppConfig.favoriteFiles != null) {
            AppConfig.favoriteFiles.clear();
        }
        if (AppConfig.historyEntries != null) {
            AppConfig.historyEntries.clear();
        }
        if (AppConfig.ignoredPaths != null) {
            AppConfig.ignoredPaths.clear();
        }

        NetdiskLog.info("NetDisk", "clear all notify");
    }

    /**
     * Changes no notification. It resets another subset of AppConfig, and overlaps with
     * cancelAllNotifications on favoriteFiles, sessionId and cookieValue.
     */
    public static void resetDownloadState(Context context) {
        AppConfig.pageSize = 0;
        AppConfig.thumbnailCacheSize = 0;
        AppConfig.uploadStatus = 0;
        AppConfig.syncStatus = 0;
        AppConfig.sortMode = 0;

        if (AppConfig.favoriteFiles != null) {
            AppConfig.favoriteFiles.clear();
        }
        if (AppConfig.pendingDeletes != null) {
            AppConfig.pendingDeletes.clear();
        }
        AppConfig.sessionId = "";
        AppConfig.cookieValue = "";
    }

    /**
     * Changes no notification. It resets the AppConfig counters and paths listed here and empties
     * uploadQueue and selectedFiles if they are non-null.
     */
    public static void resetUploadState() {
        AppConfig.uploadThreadCount = 0;
        AppConfig.retryIntervalSeconds = 0;
        AppConfig.lastSelectedTab = 0;
        AppConfig.downloadStatus = 0;
        AppConfig.downloadThreadCount = 0;

        if (AppConfig.uploadQueue != null) {
            AppConfig.uploadQueue.clear();
        }
        if (AppConfig.selectedFiles != null) {
            AppConfig.selectedFiles.clear();
        }
        AppConfig.uploadPath = "";
        AppConfig.downloadPath = "";

    }

    /**
     * Gets its own NotificationManager, so any id can be cancelled without initNotifications.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

}
