package com.baidu.netdisk.provider.localfile;

import android.content.Context;
import android.content.Intent;

import com.baidu.netdisk.util.FileTypeMapper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.storage.DeviceStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the documents (the extensions FileTypeMapper counts as documents) on the device's
 * storage volumes, on a background thread, for the document category of the upload picker (the
 * other categories come from MediaStore). When a scan ends it broadcasts
 * {@link #ACTION_SDCARD_FILE_SCAN_FINISH} to this app.
 */
public class LocalFileScanner {

    private static final String TAG = "LocalFileScanner";

    /** Broadcast (restricted to this app's package) sent when a scan has ended. */
    public static final String ACTION_SDCARD_FILE_SCAN_FINISH = "com.baidu.netdisk.ACTION_SDCARD_FILE_SCAN_FINISH";

    /** Folders deeper than this below a volume's root are not searched. */
    private static final int MAX_DEPTH = 10;

    private static LocalFileScanner sInstance;

    private final List<String> mFilePaths = new ArrayList<String>();

    private Thread mScanThread;

    private boolean mScanned = false;

    private volatile boolean mRescanRequested = false;

    private LocalFileScanner() {
    }

    public static synchronized LocalFileScanner getInstance() {
        if (sInstance == null) {
            sInstance = new LocalFileScanner();
        }
        return sInstance;
    }

    /**
     * Scans once: does nothing when a scan runs or has already ended.
     */
    public synchronized void scan(Context context) {
        if (mScanned || isScanning()) {
            return;
        }
        start(context);
    }

    /**
     * Scans again (a volume was mounted); a scan that runs now is followed by a new one.
     */
    public synchronized void startScan(Context context) {
        if (isScanning()) {
            mRescanRequested = true;
            return;
        }
        start(context);
    }

    public synchronized boolean isScanning() {
        return mScanThread != null && mScanThread.isAlive();
    }

    /** @return the documents found by the last scan (a copy) */
    public List<String> getFilePaths() {
        synchronized (mFilePaths) {
            return new ArrayList<String>(mFilePaths);
        }
    }

    private void start(Context context) {
        final Context appContext = context == null ? null
                : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
        mRescanRequested = false;
        mScanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runScan(appContext);
            }
        }, TAG);
        mScanThread.setPriority(Thread.MIN_PRIORITY);
        mScanThread.start();
    }

    private void runScan(Context context) {
        do {
            mRescanRequested = false;
            List<String> found = new ArrayList<String>();
            DeviceStorageManager storage = DeviceStorageManager.getInstance();
            if (storage.isPrimaryStorageAvailable()) {
                collect(storage.getPrimaryStorageDir(), 0, found);
            }
            if (storage.hasSecondaryStorage() && storage.isSecondaryStorageAvailable()) {
                collect(storage.getSecondaryStorageDir(), 0, found);
            }
            Collections.sort(found);
            synchronized (mFilePaths) {
                mFilePaths.clear();
                mFilePaths.addAll(found);
            }
            NetdiskLog.d(TAG, "scan found " + found.size() + " documents");
        } while (continueScan());
        if (context != null) {
            Intent intent = new Intent(ACTION_SDCARD_FILE_SCAN_FINISH);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /** Ends the scan unless a rescan was requested meanwhile; then a later request starts a new one. */
    private synchronized boolean continueScan() {
        if (mRescanRequested) {
            return true;
        }
        mScanned = true;
        if (mScanThread == Thread.currentThread()) {
            mScanThread = null;
        }
        return false;
    }

    private void collect(File dir, int depth, List<String> found) {
        if (dir == null || depth > MAX_DEPTH) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, depth + 1, found);
            } else if (FileTypeMapper.isDocument(child.getAbsolutePath())) {
                found.add(child.getAbsolutePath());
            }
        }
    }
}
