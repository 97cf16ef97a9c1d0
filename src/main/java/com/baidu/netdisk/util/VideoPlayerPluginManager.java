package com.baidu.netdisk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.cyberplayer.Configuration;
import com.baidu.cyberplayer.SDKupdate;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.io.model.filesystem.Version;
import com.baidu.netdisk.plugin.videoplayer.VideoPlayerActivity;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The video player plugin (the player's native libraries, fetched from the player SDK's update
 * server and installed into the app's files folder, where VideoPlayerActivity loads them) and the
 * download of client updates.
 * <p>
 * Plugin: {@link PluginVideoDownloadRunnable} downloads the package, unpacks it and calls
 * {@link #installExtractedPlugin}, which copies the libraries and writes {@link #MARKER_FILE}
 * (version and file list). The plugin counts as installed while the marker and every file it
 * lists are there. One download runs at a time ({@link #isDownloading}).
 * <p>
 * Client update: {@link #showUpdateDialog(Activity, Version)} and
 * {@link #showUpdateDialog(Activity, ClientUpdateInfo, String)} offer the new version and
 * download it on confirmation.
 */
public class VideoPlayerPluginManager {

    private static final String TAG = "DownloadApkHelper";

    /** File name (with its leading separator) the client update package is saved under. */
    public static final String APP_APK_NAME = "/BaiduNetdisk.apk";

    /** File name (with its leading separator) the player plugin package is saved under. */
    public static final String PLUGIN_PACKAGE_NAME = "/videoplayer_plugin.tar.gz";

    /** Written into the files folder when the plugin is installed. */
    public static final String MARKER_FILE = "videoplayer_plugin.properties";

    private static final String KEY_VERSION = "version";

    private static final String KEY_FILES = "files";

    private static final String CACHE_FOLDER = "videoplayer";

    private static VideoPlayerPluginManager sInstance;

    /** Guards sInstance; not the class, which PluginVideoDownloadRunnable holds for a whole download. */
    private static final Object INSTANCE_LOCK = new Object();

    /** Name the package being downloaded is saved under. */
    String apkName = PLUGIN_PACKAGE_NAME;

    /** True while a plugin download or install runs. */
    volatile boolean isDownloading = false;

    /** True when the running download replaces an installed plugin. */
    volatile boolean isUpdate = false;

    /** Title (string resource) of the plugin download notification. */
    int notificationInfo = R.string.notification_download_video_player_plugin_apk;

    /** Reports download progress and the end of an install on the main thread. */
    DownloadProgressHandler progressHandler;

    private volatile boolean mNewVersionAvailable = false;

    private Context mContext;

    private VideoPlayerPluginManager() {
    }

    /**
     * The instance is made with its progress handler on the main thread.
     */
    public static VideoPlayerPluginManager getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new VideoPlayerPluginManager();
            }
        }
        sInstance.ensureHandler();
        return sInstance;
    }

    /** Same as getInstance: the helper of the client update dialogs. */
    public static VideoPlayerPluginManager getUpdateHelper() {
        return getInstance();
    }

    private void ensureHandler() {
        if (progressHandler != null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            synchronized (this) {
                if (progressHandler == null) {
                    progressHandler = new DownloadProgressHandler(this);
                }
            }
            return;
        }
        final CountDownLatch made = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ensureHandler();
                made.countDown();
            }
        });
        try {
            made.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Remembers the application context and prepares the player SDK's update client. */
    public void init(Context context) {
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SDKupdate.init(mContext);
    }

    private Context context(Context given) {
        if (given != null) {
            return given.getApplicationContext() != null ? given.getApplicationContext() : given;
        }
        if (mContext != null) {
            return mContext;
        }
        return NetDiskApplication.getInstance();
    }

    // ------------------------------------------------------------------ folders

    /**
     * @return the folder downloads are saved in (on the external storage), or null when that
     *         storage is not mounted
     */
    public static File getCacheDirectory() {
        Context context = NetDiskApplication.getInstance();
        if (context == null || !NetDiskUtils.isExternalStorageMounted()) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            return null;
        }
        File cache = new File(dir, CACHE_FOLDER);
        if (!cache.exists() && !cache.mkdirs()) {
            return null;
        }
        return cache;
    }

    /** @return the folder the plugin package is unpacked in, or null without external storage */
    public static File getPluginCacheDir() {
        return getCacheDirectory();
    }

    private static File installDir(Context context) {
        return context.getFilesDir();
    }

    // ------------------------------------------------------------------ plugin state

    private static Properties readMarker(Context context) {
        if (context == null) {
            return null;
        }
        File marker = new File(installDir(context), MARKER_FILE);
        if (!marker.exists()) {
            return null;
        }
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(marker);
            properties.load(in);
            return properties;
        } catch (IOException e) {
            NetdiskLog.w(TAG, "cannot read " + marker, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    NetdiskLog.w(TAG, "", e);
                }
            }
        }
    }

    private static List<String> installedFiles(Properties marker) {
        List<String> files = new ArrayList<String>();
        String value = marker.getProperty(KEY_FILES, "");
        for (String name : value.split(",")) {
            if (name.trim().length() > 0) {
                files.add(name.trim());
            }
        }
        return files;
    }

    /** @return whether the plugin's marker and every file it lists are installed */
    public boolean isPluginInstalled(Context context) {
        Context appContext = context(context);
        Properties marker = readMarker(appContext);
        if (marker == null) {
            return false;
        }
        List<String> files = installedFiles(marker);
        if (files.isEmpty()) {
            return false;
        }
        File dir = installDir(appContext);
        for (String name : files) {
            if (!new File(dir, name).exists()) {
                return false;
            }
        }
        return true;
    }

    /** Same as isPluginInstalled. */
    public boolean isInstalled(Context context) {
        return isPluginInstalled(context);
    }

    /** isPluginInstalled with the application context. */
    public boolean isSoInstalled() {
        return isPluginInstalled(null);
    }

    /** @return whether the player can play now: installed and not being replaced */
    public boolean isInstalled() {
        return !isDownloading && isPluginInstalled(null);
    }

    /** Same as isInstalled(). */
    public boolean isPluginReady() {
        return isInstalled();
    }

    /** Same as isInstalled(): whether videos can be played online now. */
    public boolean isOnlinePlay() {
        return isInstalled();
    }

    /** @return whether a plugin download or install runs */
    public boolean isInstalling() {
        return isDownloading;
    }

    /** Same as isInstalling. */
    public boolean isLoading() {
        return isDownloading;
    }

    /** Same as isInstalling. */
    public boolean isUpgrading() {
        return isDownloading;
    }

    /** Same as isInstalling. */
    public boolean isSoUpgrading() {
        return isDownloading;
    }

    /** @return whether the update server offers a newer plugin than the installed one */
    public boolean hasNewVersion() {
        return mNewVersionAvailable;
    }

    /** Same as hasNewVersion. */
    public boolean isUpgradeAvailable() {
        return mNewVersionAvailable;
    }

    /** @return the version of the installed plugin, or null */
    public String getInstalledVersion(Context context) {
        Properties marker = readMarker(context(context));
        return marker == null ? null : marker.getProperty(KEY_VERSION);
    }

    /**
     * Asks the update server, on a background thread, whether a newer plugin exists; with
     * autoUpgrade the newer plugin is fetched at once when Wi-Fi is connected.
     */
    public void checkPlugin(Context context, final boolean autoUpgrade) {
        final Context appContext = context(context);
        if (appContext == null || !isPluginInstalled(appContext)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SDKupdate.init(appContext);
                String version = getInstalledVersion(appContext);
                Boolean available = SDKupdate.isSDKUpdateAvailable(version);
                mNewVersionAvailable = available != null && available.booleanValue();
                NetdiskLog.d(TAG, "plugin " + version + " new version available: " + mNewVersionAvailable);
                if (mNewVersionAvailable && autoUpgrade && !isDownloading
                        && NetworkUtils.isWifiConnected(appContext)) {
                    upgrade(appContext, true, false, null);
                }
            }
        }, "VideoPluginCheck").start();
    }

    /**
     * After the app itself was upgraded: removes what earlier plugin installs left behind (the
     * download cache and libraries the current marker does not list).
     */
    public void clearOldSo(Context context) {
        Context appContext = context(context);
        if (appContext == null) {
            return;
        }
        File cache = getPluginCacheDir();
        if (cache != null) {
            deleteTree(cache, false);
        }
        Properties marker = readMarker(appContext);
        List<String> keep = marker == null ? new ArrayList<String>() : installedFiles(marker);
        File[] files = installDir(appContext).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".so") && !keep.contains(file.getName())) {
                NetdiskLog.d(TAG, "remove old " + file);
                file.delete();
            }
        }
    }

    // ------------------------------------------------------------------ plugin download

    private void start(Context context, boolean silent, boolean showDialog, Uri uri, boolean forceReinstall,
            boolean update) {
        Context appContext = context(context);
        if (appContext == null) {
            return;
        }
        if (isDownloading) {
            NetdiskLog.d(TAG, "plugin download already running");
            return;
        }
        isUpdate = update;
        apkName = PLUGIN_PACKAGE_NAME;
        new Thread(new PluginVideoDownloadRunnable(this, appContext, silent, uri, forceReinstall, showDialog),
                "VideoPluginDownload").start();
    }

    /**
     * Downloads and installs the plugin.
     *
     * @param silent no notifications or toasts
     * @param showDialog show the download progress dialog
     * @param uri the video (a CloudUris uri) to open afterwards, or null
     */
    public void installPlugin(Context context, boolean silent, boolean showDialog, Uri uri) {
        start(context, silent, showDialog, uri, false, false);
    }

    /**
     * installPlugin; forceReinstall is passed to the progress dialog and the failure notification
     * (asked from the transfer list: install again even when the plugin is there).
     */
    public void installPlugin(Context context, boolean silent, boolean showDialog, Uri uri, boolean forceReinstall) {
        start(context, silent, showDialog, uri, forceReinstall, false);
    }

    /** Same as installPlugin (a failed install tried again). */
    public void retryInstallPlugin(Context context, boolean silent, boolean showDialog, Uri uri,
            boolean forceReinstall) {
        start(context, silent, showDialog, uri, forceReinstall, false);
    }

    /** Same as installPlugin. */
    public void startPlugin(Context context, boolean silent, boolean showDialog, Uri uri) {
        start(context, silent, showDialog, uri, false, false);
    }

    /** Same as installPlugin. */
    public void downloadPlugin(Context context, boolean silent, boolean showDialog, Uri uri) {
        start(context, silent, showDialog, uri, false, false);
    }

    /** Same as installPlugin. */
    public void startDownload(Context context, boolean silent, boolean showDialog, Uri uri) {
        start(context, silent, showDialog, uri, false, false);
    }

    /** Replaces the installed plugin with the newest one. */
    public void upgrade(Context context, boolean silent, boolean showDialog, Uri uri) {
        start(context, silent, showDialog, uri, false, true);
    }

    /** Same as upgrade. */
    public void upgradeSo(Context context, boolean silent, boolean showDialog, Uri uri) {
        start(context, silent, showDialog, uri, false, true);
    }

    /**
     * Installs an unpacked plugin package: its libraries (.so) are copied from tempPath into the
     * files folder, the marker is written, and the unpacked files and the package are removed.
     *
     * @param cacheDir the folder holding the package
     * @param tempPath the folder the package was unpacked into
     */
    void installExtractedPlugin(Context context, String cacheDir, String tempPath) {
        Context appContext = context(context);
        File source = new File(tempPath);
        List<File> libraries = new ArrayList<File>();
        collectLibraries(source, libraries);
        File target = installDir(appContext);
        List<String> names = new ArrayList<String>();
        boolean ok = !libraries.isEmpty();
        if (ok) {
            new File(target, MARKER_FILE).delete();
        }
        for (File library : libraries) {
            try {
                copy(library, new File(target, library.getName()));
                names.add(library.getName());
            } catch (IOException e) {
                NetdiskLog.e(TAG, "cannot install " + library, e);
                ok = false;
            }
        }
        if (ok) {
            String version = SDKupdate.getServerSDKVersion();
            if (TextUtils.isEmpty(version)) {
                version = Configuration.version;
            }
            writeMarker(appContext, version, names);
            mNewVersionAvailable = false;
        } else {
            NetdiskLog.w(TAG, "plugin package holds no usable library: " + tempPath);
        }
        deleteTree(source, true);
        File plugin = new File(cacheDir + PLUGIN_PACKAGE_NAME);
        if (plugin.exists()) {
            plugin.delete();
        }
        isUpdate = false;
    }

    private static void collectLibraries(File dir, List<File> libraries) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectLibraries(file, libraries);
            } else if (file.getName().endsWith(".so")) {
                libraries.add(file);
            }
        }
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = null;
        File part = new File(to.getPath() + ".part");
        try {
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        if (!part.renameTo(to)) {
            part.delete();
            throw new IOException("cannot replace " + to);
        }
    }

    private static void writeMarker(Context context, String version, List<String> names) {
        Properties properties = new Properties();
        properties.setProperty(KEY_VERSION, version);
        properties.setProperty(KEY_FILES, TextUtils.join(",", names));
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(installDir(context), MARKER_FILE));
            properties.store(out, "video player plugin");
        } catch (IOException e) {
            NetdiskLog.e(TAG, "cannot write the plugin marker", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    NetdiskLog.w(TAG, "", e);
                }
            }
        }
    }

    private static void deleteTree(File file, boolean deleteSelf) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    // ------------------------------------------------------------------ playing

    /**
     * Plays the cloud video of the uri (a CloudUris uri) with the app's player, or installs the
     * player first when it is not ready.
     */
    public void playVideo(Context context, boolean silent, boolean showDialog, Uri uri) {
        playVideo(context, silent, showDialog, uri, false);
    }

    /** playVideo; forceReinstall is passed on when the player has to be installed first. */
    public void playVideo(Context context, boolean silent, boolean showDialog, Uri uri, boolean forceReinstall) {
        String path = CloudUris.getFilePath(uri);
        if ((isInstalled() || isUpdate && isPluginInstalled(null)) && !TextUtils.isEmpty(path)) {
            ArrayList<String> serverPaths = new ArrayList<String>(1);
            serverPaths.add(path);
            VideoPlayerActivity.startVideoPlayerActivity(context(context), serverPaths, null,
                    VideoPlayerActivity.CALLED_NORMAL);
        } else {
            installPlugin(context, silent, showDialog, uri, forceReinstall);
        }
    }

    /** Same as playVideo. */
    public void openVideo(Context context, boolean silent, boolean showDialog, Uri uri) {
        playVideo(context, silent, showDialog, uri, false);
    }

    /** Same as playVideo. */
    public void startPlayer(Context context, boolean silent, boolean showDialog, Uri uri) {
        playVideo(context, silent, showDialog, uri, false);
    }

    // ------------------------------------------------------------------ client update

    /**
     * Offers the new client version; on confirmation the package is downloaded and its installer
     * opened. A forced update closes the app when refused.
     */
    public void showUpdateDialog(final Activity activity, final Version version) {
        if (activity == null || version == null || activity.isFinishing()) {
            return;
        }
        final boolean force = version.forceUpdate == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.apk_version_info, version.version))
                .setCancelable(!force)
                .setPositiveButton(R.string.button_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppDownload(activity.getApplicationContext(), version);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (force) {
                            ActivityStackHelper.finishAll(NetDiskApplication.getInstance());
                        }
                    }
                });
        builder.show();
    }

    private void startAppDownload(Context context, Version version) {
        if (!NetDiskUtils.isExternalStorageMounted()) {
            ToastUtils.showToast(context, R.string.update_version_failed_mount_sdcard);
            return;
        }
        apkName = APP_APK_NAME;
        NotificationHelper.showUpdateProgressNotify(context, R.string.update_downloading, version);
        new Thread(new ApkInstallRunnable(this, version, context), "AppUpdateDownload").start();
    }

    /**
     * Offers the new client version found by the client update SDK; on confirmation the SDK
     * downloads it. A forced update closes the app when the dialog goes away.
     *
     * @param appName shown before the version name
     */
    public void showUpdateDialog(final Activity activity, final ClientUpdateInfo info, final String appName) {
        if (activity == null || info == null || activity.isFinishing()) {
            return;
        }
        boolean force = "1".equals(info.mIsForceUpdate);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.apk_version_info, appName + " " + info.mVername))
                .setCancelable(!force)
                .setPositiveButton(R.string.button_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context context = activity.getApplicationContext();
                        if (!NetDiskUtils.isExternalStorageMounted()) {
                            ToastUtils.showToast(context, R.string.update_version_failed_mount_sdcard);
                            return;
                        }
                        NotificationHelper.showUpdateProgressNotify(context, R.string.update_downloading, info);
                        new Thread(new ApkDownloadRunnable(VideoPlayerPluginManager.this, info, context, appName),
                                "ClientUpdateDownload").start();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (force) {
            dialog.setOnDismissListener(new ForceUpdateDismissListener(this, info));
        }
        dialog.show();
    }

    /** Same as showUpdateDialog(Activity, ClientUpdateInfo, String). */
    public void showUpdateActivity(Activity activity, ClientUpdateInfo info, String appName) {
        showUpdateDialog(activity, info, appName);
    }

    /**
     * The client package could not be downloaded.
     *
     * @param showToast tell the user with a toast (the notification tells it anyway)
     */
    void handleApkDownloadFailed(Context context, boolean showToast) {
        NetdiskLog.w(TAG, "client package download failed");
        apkName = PLUGIN_PACKAGE_NAME;
        if (showToast && context != null) {
            ToastUtils.showToast(context, R.string.apk_download_failed);
        }
    }
}
