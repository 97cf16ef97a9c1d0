package com.baidu.netdisk.util;

import android.content.Context;

import com.baidu.netdisk.util.config.ConfigStore2;

import java.io.File;
import java.util.Random;

/**
 * Local settings that several screens and the transfer code share: the download directory, the
 * cache directory, the per-session "mobile data alert already shown" flag and the request ids the
 * API calls send as logid.
 */
public final class SettingUtils {
    private static final String TAG = "SettingUtils";

    /** ConfigStore2 key of the download directory the user picked. */
    public static final String KEY_DEFAULT_DIRECTORY = "default_directory";

    /** ConfigStore2 key of the "show the mobile data alert again" preference. */
    public static final String KEY_FLOW_ALERT_FLAG = "flow_alert_flag";

    private static final String CACHE_DIRECTORY_NAME = ".cache";

    private static final Random sRandom = new Random();

    /**
     * Set once the mobile data alert was shown in this process; cleared when no transfer is left
     * and by {@link #refresh()}.
     */
    private static volatile boolean sSessionFlag = false;

    private SettingUtils() {
    }

    /**
     * The local directory downloads go to, without a trailing "/" (a server path such as
     * "/docs/a.txt" is appended to it as is). Falls back to the app's storage root.
     */
    public static String getDefaultDirectory(Context context) {
        String dir = ConfigStore2.getString(KEY_DEFAULT_DIRECTORY, AppConfig.storageRootPath);
        if (dir == null || dir.length() == 0) {
            dir = AppConfig.storageRootPath;
        }
        while (dir.length() > 1 && dir.endsWith("/")) {
            dir = dir.substring(0, dir.length() - 1);
        }
        return dir;
    }

    /**
     * Same directory as {@link #getDefaultDirectory(Context)}; resources are saved there too.
     */
    public static String getDownloadPath(Context context) {
        return getDefaultDirectory(context);
    }

    /**
     * The directory for temporary files (previews, opened files), ending in "/", created if
     * missing.
     */
    public static String getCacheDirectory(Context context) {
        String path = AppConfig.storageRootPath + File.separator + CACHE_DIRECTORY_NAME + File.separator;
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            NetdiskLog.warn(TAG, "cannot create cache directory " + path);
        }
        return path;
    }

    /**
     * Path in the cache directory for the original of a previewed image: a sub-directory named
     * after the file's md5 (so equal names of different files do not clash) holding the file name.
     * An existing file of another size there is removed so the download starts afresh.
     *
     * @param dlink download link (kept for the log)
     * @param md5 md5 of the cloud file, may be empty
     * @param size size of the cloud file in bytes
     * @param filename name of the cloud file
     */
    public static String prepareCacheFile(Context context, String dlink, String md5, long size, String filename) {
        String name = filename == null ? "" : filename;
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        StringBuilder path = new StringBuilder(getCacheDirectory(context));
        if (md5 != null && md5.length() > 0) {
            path.append(md5).append(File.separator);
            new File(path.toString()).mkdirs();
        }
        path.append(name);
        File file = new File(path.toString());
        if (file.exists() && size > 0 && file.length() != size) {
            file.delete();
        }
        NetdiskLog.debug(TAG, "cache file for " + name + " (" + dlink + "): " + path);
        return path.toString();
    }

    public static boolean isSessionFlag() {
        return sSessionFlag;
    }

    public static void setSessionFlag(boolean flag) {
        sSessionFlag = flag;
    }

    /**
     * Stores whether the mobile data alert is to be shown again (true after a logout) and resets
     * the session flag to match.
     */
    public static void setFlagPreference(boolean flag) {
        ConfigStore2.putBoolean(KEY_FLOW_ALERT_FLAG, flag);
        ConfigStore2.commit();
        if (flag) {
            sSessionFlag = false;
        }
    }

    /**
     * Starts a new session after a login: the mobile data alert may be shown again unless the
     * stored preference says otherwise.
     */
    public static void refresh() {
        sSessionFlag = !ConfigStore2.getBoolean(KEY_FLOW_ALERT_FLAG, true);
    }

    /**
     * A fresh id for one request: the current time in ms and a random number, as text.
     */
    public static String generateRequestId() {
        int random;
        synchronized (sRandom) {
            random = sRandom.nextInt(1000000);
        }
        return System.currentTimeMillis() + "" + random;
    }
}
