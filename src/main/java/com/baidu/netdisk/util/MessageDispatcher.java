/*
 * Holds at most one target Handler and forwards what/arg1/arg2 messages to it, optionally with a
 * Context in obj. Messages sent while no Handler is set are dropped. Setting, clearing and sending
 * all go through one lock.
 */
package com.baidu.netdisk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class MessageDispatcher {
    private static final Object lock = new Object();
    private static Handler handler = null;
    
    public static void setHandler(Handler h) {
        synchronized(lock) {
            handler = h;
        }
    }
    
    public static void clearHandler(Handler h) {
        synchronized(lock) {
            // Clears only when h is the current Handler, so an earlier owner cannot unset a
            // Handler registered after it.
            if (handler == h) {
                handler = null;
            }
        }
    }

    public static void sendMessage(int what, int arg1, int arg2) {
        synchronized(lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = what;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.sendToTarget();
            }
        }
    }

    public static void sendMessageWithContext(int what, int arg1, int arg2, Context obj) {
        synchronized(lock) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = what;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = obj;
                msg.sendToTarget();
            }
        }
    }

}
