/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: the background thread that uploads find-me command results.
 * Without the service, each queued item is logged and dropped. */
package com.baidu.devicesecurity.uploadtask;

import android.content.Context;

import com.baidu.devicesecurity.util.DSLogger;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Worker thread with a queue of items to upload; started once by DSApplication.
 */
public class SecurityUploadCmdThread {

    private final String mTag;

    private final Context mContext;
    private final LinkedBlockingQueue<Object> mQueue = new LinkedBlockingQueue<Object>();
    private Thread mThread;

    public SecurityUploadCmdThread(Context context) {
        this(context, "SecurityUploadCmdThread");
    }

    SecurityUploadCmdThread(Context context, String tag) {
        mContext = context;
        mTag = tag;
    }

    /** Starts the worker; later calls do nothing while it runs. */
    public synchronized void startThread() {
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        Object item = mQueue.take();
                        DSLogger.w(mTag, "no device service for " + mContext.getPackageName() + ", dropped " + item);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, mTag);
        mThread.setDaemon(true);
        mThread.start();
    }

    /** Queues an item for upload. */
    public void add(Object item) {
        mQueue.offer(item);
    }

    public synchronized void stopThread() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }
}
