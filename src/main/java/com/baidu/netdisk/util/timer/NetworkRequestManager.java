package com.baidu.netdisk.util.timer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A restartable one-shot timer around an {@link AsyncProcessTask}: {@link #start()} arms it,
 * and when the delay passes without a {@link #stop()} the task's {@link AsyncProcessTask#onTimeout()}
 * runs. Starting again before then restarts the delay, so it serves both as a watchdog (an upload
 * write that hangs) and as a debounce (refresh once things have been quiet for a while). The task
 * runs on a shared background thread, not on the caller's thread.
 */
public class NetworkRequestManager {

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "NetworkRequestManager");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final long mDelayMillis;

    private final AsyncProcessTask mTask;

    private ScheduledFuture<?> mPending;

    /**
     * @param delayMillis how long start() waits before the task runs
     * @param task what runs when the delay has passed
     */
    public NetworkRequestManager(long delayMillis, AsyncProcessTask task) {
        mDelayMillis = delayMillis;
        mTask = task;
    }

    /**
     * Arms the timer; a pending run is dropped and the delay counts from now.
     */
    public synchronized void start() {
        cancelPending();
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        mPending = SCHEDULER.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (NetworkRequestManager.this) {
                    if (mPending == self[0]) {
                        mPending = null;
                    }
                }
                mTask.onTimeout();
            }
        }, mDelayMillis, TimeUnit.MILLISECONDS);
        self[0] = mPending;
    }

    /**
     * Disarms the timer; the task does not run unless started again.
     */
    public synchronized void stop() {
        cancelPending();
    }

    /**
     * @return true while the timer is armed
     */
    public synchronized boolean isRunning() {
        return mPending != null;
    }

    public long getDelay() {
        return mDelayMillis;
    }

    private void cancelPending() {
        if (mPending != null) {
            mPending.cancel(false);
            mPending = null;
        }
    }
}
