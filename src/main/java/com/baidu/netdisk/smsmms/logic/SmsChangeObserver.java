/*
 * Watches for message changes and turns each burst of them into one delayed automatic backup. The
 * singleton receives change callbacks, and posts its delayed message, on its own HandlerThread,
 * where SmsObserverHandler starts the backup.
 */
package com.baidu.netdisk.smsmms.logic;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class SmsChangeObserver extends ContentObserver {
    private Handler handler;

    private static SmsChangeObserver sInstance = null;

    public static SmsChangeObserver getInstance() {
        if (sInstance == null) {
            synchronized (SmsChangeObserver.class) {
                if (sInstance == null) {
                    HandlerThread handlerThread = new HandlerThread("SmsObserver");
                    handlerThread.start();
                    // The handler is bound to the new thread's looper, so both onChange and the
                    // delayed backup run off the main thread.
                    Handler handler = new SmsObserverHandler(handlerThread.getLooper());
                    sInstance = new SmsChangeObserver(handler);
                }
            }
        }
        return sInstance;
    }

    private SmsChangeObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // schedule one backup five minutes after the first change
        if (!handler.hasMessages(1)) {
            Message message = handler.obtainMessage(1);
            handler.sendMessageDelayed(message, 1000 * 60 * 5);
        }
    }

    public void cancelPending() {
        if (handler != null) {
            // Drops a scheduled backup that has not run yet.
            handler.removeMessages(1);
        }
    }
}
