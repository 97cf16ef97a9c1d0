package com.baidu.netdisk.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Waits for work the app hands to its own threads (services, AsyncTasks, HTTP calls), running the
 * main looper meanwhile so that results posted back to it are delivered.
 */
public final class TestWait {

    private TestWait() {
    }

    public static void until(String what, Callable<Boolean> condition) {
        until(what, condition, 15000);
    }

    public static void until(String what, Callable<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
