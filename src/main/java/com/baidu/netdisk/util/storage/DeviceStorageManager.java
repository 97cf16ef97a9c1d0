package com.baidu.netdisk.util.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes of the device: the primary storage (Environment's external storage, the
 * classic "sdcard") and, where the device has one, a secondary storage (a second volume, usually
 * a removable card). The paths are read when the instance is made; {@link #refreshInstance()}
 * reads them again after a volume was mounted.
 */
public class DeviceStorageManager {

    private static final String APP_FILES_INFIX = "/Android/data/";

    /** Where older devices mount a second card. */
    private static final String[] KNOWN_SECONDARY_PATHS = {"/mnt/extSdCard", "/storage/extSdCard",
            "/storage/sdcard1", "/mnt/sdcard2", "/mnt/external_sd", "/mnt/sdcard/external_sd", "/storage/external_SD"};

    private static DeviceStorageManager sInstance;

    private final String mPrimaryPath;

    private final String mSecondaryPath;

    private DeviceStorageManager() {
        File primary = Environment.getExternalStorageDirectory();
        mPrimaryPath = primary == null ? null : primary.getAbsolutePath();
        mSecondaryPath = findSecondaryPath(mPrimaryPath);
    }

    public static synchronized DeviceStorageManager getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceStorageManager();
        }
        return sInstance;
    }

    /** Reads the volumes again and returns the new instance. */
    public static synchronized DeviceStorageManager refreshInstance() {
        sInstance = new DeviceStorageManager();
        return sInstance;
    }

    private static String findSecondaryPath(String primaryPath) {
        List<String> candidates = new ArrayList<String>();
        Context context = NetDiskApplication.getInstance();
        if (context != null) {
            File[] dirs = null;
            try {
                dirs = context.getExternalFilesDirs(null);
            } catch (RuntimeException e) {
                dirs = null;
            }
            if (dirs != null) {
                for (File dir : dirs) {
                    if (dir == null) {
                        continue;
                    }
                    String path = dir.getAbsolutePath();
                    int infix = path.indexOf(APP_FILES_INFIX);
                    if (infix > 0) {
                        candidates.add(path.substring(0, infix));
                    }
                }
            }
        }
        String env = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(env)) {
            for (String path : env.split(":")) {
                candidates.add(path);
            }
        }
        for (String path : KNOWN_SECONDARY_PATHS) {
            candidates.add(path);
        }
        for (String path : candidates) {
            if (TextUtils.isEmpty(path) || isSameRoot(path, primaryPath)) {
                continue;
            }
            File dir = new File(path);
            if (dir.isDirectory()) {
                return dir.getAbsolutePath();
            }
        }
        return null;
    }

    private static boolean isSameRoot(String path, String other) {
        if (path == null || other == null) {
            return false;
        }
        if (path.equals(other)) {
            return true;
        }
        try {
            return new File(path).getCanonicalPath().equals(new File(other).getCanonicalPath());
        } catch (java.io.IOException e) {
            return false;
        }
    }

    private static boolean isUnder(String path, String root) {
        if (path == null || root == null) {
            return false;
        }
        return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/");
    }

    private static boolean isMounted(String root) {
        if (root == null) {
            return false;
        }
        File dir = new File(root);
        String state;
        try {
            state = Environment.getExternalStorageState(dir);
        } catch (RuntimeException e) {
            state = null;
        }
        if (Environment.MEDIA_UNKNOWN.equals(state) || state == null) {
            return dir.isDirectory() && dir.canRead();
        }
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    // ------------------------------------------------------------------ primary

    public boolean hasPrimaryStorage() {
        return mPrimaryPath != null;
    }

    /** @return whether the primary storage is mounted for reading and writing */
    public boolean isPrimaryStorageAvailable() {
        return mPrimaryPath != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Same as isPrimaryStorageAvailable. */
    public boolean isPrimaryStorageReady() {
        return isPrimaryStorageAvailable();
    }

    public String getPrimaryStoragePath() {
        return mPrimaryPath;
    }

    public File getPrimaryStorageDir() {
        return mPrimaryPath == null ? null : new File(mPrimaryPath);
    }

    /** @return whether the path lies on the primary storage */
    public boolean isPrimaryStoragePath(String path) {
        return isUnder(path, mPrimaryPath);
    }

    // ------------------------------------------------------------------ secondary

    public boolean hasSecondaryStorage() {
        return mSecondaryPath != null;
    }

    /** @return whether the secondary storage is mounted */
    public boolean isSecondaryStorageAvailable() {
        return isMounted(mSecondaryPath);
    }

    /** Same as isSecondaryStorageAvailable. */
    public boolean isSecondaryStorageReady() {
        return isSecondaryStorageAvailable();
    }

    /** @return the root of the secondary storage, or null when there is none */
    public String getSecondaryStoragePath() {
        return mSecondaryPath;
    }

    /** Same as getSecondaryStoragePath. */
    public String getSecondStoragePath() {
        return mSecondaryPath;
    }

    public File getSecondaryStorageDir() {
        return mSecondaryPath == null ? null : new File(mSecondaryPath);
    }

    /** @return whether the path lies on the secondary storage */
    public boolean isSecondaryStoragePath(String path) {
        return isUnder(path, mSecondaryPath);
    }

    // ------------------------------------------------------------------ by kind

    /** @return the root of the classic "sdcard", the primary storage */
    public String getSdcardPath() {
        return mPrimaryPath;
    }

    /** @return the root of the extra card, the secondary storage, or null */
    public String getExternalSdcardPath() {
        return mSecondaryPath;
    }

    /**
     * @return the root of the phone's own (not removable) memory when it is a second volume
     *         beside a removable primary card, else null
     */
    public String getInternalStoragePath() {
        if (mSecondaryPath == null) {
            return null;
        }
        boolean primaryRemovable;
        try {
            primaryRemovable = Environment.isExternalStorageRemovable();
        } catch (RuntimeException e) {
            primaryRemovable = false;
        }
        return primaryRemovable ? mSecondaryPath : null;
    }
}
