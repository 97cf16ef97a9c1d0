/* Stand-in for the Baidu cloud push SDK (com.baidu.android.pushservice), which can't be had here:
 * the push service that find-me starts. Without the push servers it delivers nothing. */
package com.baidu.android.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by DSApplication; it stays idle and stops itself, as no push connection can be made.
 */
public class PushService extends Service {

    private static final String TAG = "PushService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w(TAG, "push servers unavailable; push service idle");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
