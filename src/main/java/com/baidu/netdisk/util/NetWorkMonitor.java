/*
 * Listens for connectivity-change broadcasts. For each one received while enabled and with a
 * listener set, it posts a NetWorkMonitorTask holding this monitor after a ten-second delay.
 * Construction registers the receiver with the application context at once, and unregister removes
 * it.
 */
package com.baidu.netdisk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.baidu.netdisk.NetDiskApplication;

import java.util.concurrent.atomic.AtomicBoolean;

/* Monitors connectivity changes and notifies the listener after a delay. */
public class NetWorkMonitor extends BroadcastReceiver {

    NetWorkChangeListener listener;
    private Handler handler;

    private static long delayMillis = 10000L;   // 10s

    /**
     * Checked only when a broadcast arrives, so tasks already posted stay queued after it turns
     * false.
     */
    AtomicBoolean enabled = new AtomicBoolean(true);

    public NetWorkMonitor(NetWorkChangeListener listener) {
        super();
        this.listener = listener;
        // The no-argument Handler binds to the current thread's Looper, so the constructor must
        // run on a thread that has one.
        handler = new Handler();
        register();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetdiskLog.info("NetWorkMonitor",
                "onReceive::" + intent.getAction());
        if (listener != null) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (enabled.get()) {
                    // Each broadcast posts its own task, so a burst of changes queues one task per
                    // broadcast.
                    handler.postDelayed(new NetWorkMonitorTask(this),
                            delayMillis);
                }
            }
        }
    }

    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetDiskApplication.getInstance().registerReceiver(this, intentFilter);
    }

    public interface NetWorkChangeListener {
        /**
         * Called when the network connectivity changes.
         */
        public void onNetworkChanged(boolean changed, boolean state);
    }

    public void unregister() {
        // Unregistering a receiver that is not registered, such as on a second call, throws
        // IllegalArgumentException, which is logged here instead of propagated.
        try {
            NetDiskApplication.getInstance().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            NetdiskLog.error("NetWorkMonitor", e.toString());
        }
    }
}
