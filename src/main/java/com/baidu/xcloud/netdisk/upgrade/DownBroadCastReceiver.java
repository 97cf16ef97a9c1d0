package com.baidu.xcloud.netdisk.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.clientupdate.download.Download;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * The one receiver of the update SDK's download broadcasts. It passes progress and state changes
 * on to the DownloadCallBack given last to {@link #getInstance}; {@link #unregister} drops it
 * again.
 */
class DownBroadCastReceiver extends BroadcastReceiver {

    private static final String TAG = "DownBroadCastReceiver";

    private static DownBroadCastReceiver sInstance;

    private volatile DownloadCallBack callBack;

    private DownBroadCastReceiver() {
    }

    /**
     * Returns the receiver with its callback set to callBack; the caller registers it with
     * Context.registerReceiver right after.
     */
    static synchronized DownBroadCastReceiver getInstance(DownloadCallBack callBack) {
        if (sInstance == null) {
            sInstance = new DownBroadCastReceiver();
        }
        sInstance.callBack = callBack;
        return sInstance;
    }

    /**
     * Unregisters the receiver from context (the one it was registered with) and forgets the
     * callback. Does nothing when it is not registered there.
     */
    static synchronized void unregister(Context context) {
        if (sInstance == null || context == null) {
            return;
        }
        try {
            context.unregisterReceiver(sInstance);
        } catch (IllegalArgumentException e) {
            NetdiskLog.warn(TAG, "receiver was not registered: " + e.getMessage());
        }
        sInstance.callBack = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadCallBack cb = callBack;
        if (cb == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Download.ACTION_PROGRESS_CHANGE.equals(action)) {
            cb.a(intent.getIntExtra(Download.EXTRA_PROGRESS, 0));
        } else if (Download.ACTION_STATUS_CHANGE.equals(action)) {
            Download download = (Download) intent.getSerializableExtra(Download.EXTRA_DOWNLOAD);
            if (download != null) {
                cb.a(download);
            }
        }
    }
}
