package com.baidu.netdisk.provider.localfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * Tells a screen of the local picker when a scan of the device's files has ended, so it can load
 * its list again: {@link LocalFileScanner}'s scan of the documents
 * ({@link LocalFileScanner#ACTION_SDCARD_FILE_SCAN_FINISH}) or the system's media scan
 * ({@link Intent#ACTION_MEDIA_SCANNER_FINISHED}), which feeds the pictures, music and videos.
 * <p>
 * {@link #a(Context)} starts listening and {@link #b(Context)} stops; the screen calls them from
 * onStart and onStop.
 */
public class LocalFileScannerStateMonitor {

    private static final String TAG = "LocalFileScannerStateMonitor";

    /**
     * Told about the end of a scan, on the UI thread.
     */
    public interface LocalFileScannerStateChangeListener {

        /** {@link LocalFileScanner} has finished a scan of the documents. */
        void onSdcardFileScanFinish();

        /** The system has finished scanning the media of a storage volume. */
        void onMediaStoreScanFinish();
    }

    private final LocalFileScannerStateChangeListener mListener;

    private boolean mRegistered = false;

    private final BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null
                    && LocalFileScanner.ACTION_SDCARD_FILE_SCAN_FINISH.equals(intent.getAction())) {
                mListener.onSdcardFileScanFinish();
            }
        }
    };

    private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener != null
                    && Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
                mListener.onMediaStoreScanFinish();
            }
        }
    };

    public LocalFileScannerStateMonitor(LocalFileScannerStateChangeListener listener) {
        mListener = listener;
    }

    /**
     * Starts listening; a second call before {@link #b(Context)} does nothing.
     */
    public synchronized void a(Context context) {
        if (mRegistered) {
            return;
        }
        context.registerReceiver(mScannerReceiver,
                new IntentFilter(LocalFileScanner.ACTION_SDCARD_FILE_SCAN_FINISH));
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // The media scanner's broadcasts carry the volume as a file: uri.
        mediaFilter.addDataScheme("file");
        context.registerReceiver(mMediaReceiver, mediaFilter);
        mRegistered = true;
    }

    /**
     * Stops listening; does nothing when not listening.
     */
    public synchronized void b(Context context) {
        if (!mRegistered) {
            return;
        }
        try {
            context.unregisterReceiver(mScannerReceiver);
            context.unregisterReceiver(mMediaReceiver);
        } catch (IllegalArgumentException e) {
            NetdiskLog.warn(TAG, "unregister", e);
        }
        mRegistered = false;
    }
}
