package com.baidu.netdisk.util.timer;

/**
 * The work a {@link NetworkRequestManager} timer runs each time its delay has passed. A task
 * overrides {@link #doProcess()} for periodic work (a diff, a refresh) or {@link #onTimeout()} to
 * react to the time running out (a stalled upload); the timer calls {@link #onTimeout()}, which
 * runs {@link #doProcess()} unless overridden. It is also a Runnable, so a Handler can post it.
 */
public abstract class AsyncProcessTask implements Runnable {

    /**
     * Called by the timer when its delay has passed. Runs {@link #doProcess()}.
     */
    public void onTimeout() {
        doProcess();
    }

    /**
     * The periodic work; does nothing unless overridden.
     */
    public void doProcess() {
    }

    /**
     * Same as {@link #onTimeout()}.
     */
    @Override
    public void run() {
        onTimeout();
    }
}
