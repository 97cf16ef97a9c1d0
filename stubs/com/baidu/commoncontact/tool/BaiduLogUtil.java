/* Stand-in for the Baidu contact cloud SDK's log helper (com.baidu.commoncontact.tool), which
 * can't be had here: writes to the Android log. */
package com.baidu.commoncontact.tool;

import android.util.Log;

/**
 * Debug lines and exceptions go to the Android log.
 */
public class BaiduLogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }

    public static void printException(Throwable e) {
        Log.w("BaiduLogUtil", e);
    }
}
