package com.baidu.netdisk.util;

import android.content.Context;

import java.io.File;

/**
 * Clears old temporary files at start-up, off the main thread: files in the netdisk cache
 * directory (originals of previewed images, opened files) and in the app's own cache directory
 * that have not been touched for {@link #MAX_AGE_MS} (7 days). Newer files stay, so a file opened
 * recently opens again without a download; emptied sub-directories are removed.
 */
public class CacheCleaner {

    private static final String TAG = "CacheCleaner";

    /** Files older than this are removed: 7 days. */
    public static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    private final long mMaxAgeMs;

    public CacheCleaner() {
        this(MAX_AGE_MS);
    }

    public CacheCleaner(long maxAgeMs) {
        mMaxAgeMs = maxAgeMs;
    }

    /**
     * Starts the clean-up on a background thread of low priority.
     */
    public void clearCacheAsync(final Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int removed = clearCache(appContext);
                NetdiskLog.debug(TAG, "removed " + removed + " old cache files");
            }
        }, TAG);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Removes the old files now, on the caller's thread.
     *
     * @return the number of files removed
     */
    public int clearCache(Context context) {
        long cutoff = System.currentTimeMillis() - mMaxAgeMs;
        int removed = 0;
        try {
            removed += clearDirectory(new File(SettingUtils.getCacheDirectory(context)), cutoff, false);
        } catch (Exception e) {
            NetdiskLog.warn(TAG, "clear netdisk cache failed", e);
        }
        File appCache = context.getCacheDir();
        if (appCache != null) {
            removed += clearDirectory(appCache, cutoff, false);
        }
        return removed;
    }

    private int clearDirectory(File dir, long cutoff, boolean removeIfEmpty) {
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        int removed = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                removed += clearDirectory(file, cutoff, true);
            } else if (file.lastModified() < cutoff && file.delete()) {
                removed++;
            }
        }
        if (removeIfEmpty) {
            String[] left = dir.list();
            if (left != null && left.length == 0) {
                dir.delete();
            }
        }
        return removed;
    }
}
