/*
 * A java.util.Timer that tracks whether a timeout is scheduled. start schedules the task only when
 * the timer is not already running; stop cancels and purges the timer and clears the flag.
 */
package com.baidu.pcs;

import com.baidu.netdisk.util.NetdiskLog;

import java.util.Timer;
import java.util.TimerTask;

class TimeoutTimer extends Timer {
    final BaiduOAuth oAuth;
    private boolean running = false;

    TimeoutTimer(BaiduOAuth auth) {
        super();
        oAuth = auth;
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        cancel();
        purge();
        running = false;
    }

    public void start(TimerTask task, int delay, int period) {
        try {
            if (!running) {
                schedule(task, delay, period);
            }
        } catch (Exception e) {
            NetdiskLog.error("BaiduOAuth", "startRunning: " + e.toString());
        }
        // Set even when schedule threw.
        running = true;
    }
}
