/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: its logger, writing to android.util.Log. */
package com.baidu.devicesecurity.util;

import android.util.Log;

/**
 * Log calls of the find-my-phone code, under the tag given; d, i, w and e as in android.util.Log.
 */
public final class DSLogger {

    private DSLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
