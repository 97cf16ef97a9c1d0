/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * small helpers (stream to text, the stored temporary mark, dp to px). */
package com.baidu.feedback.sdk.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the feedback SDK. The temporary mark identifies a user without uid to the server; it
 * is kept in the "feedback_sdk" preferences.
 */
public final class FeBaUtils {

    private static final String PREFS = "feedback_sdk";
    private static final String KEY_TMP_MARK = "tmp_mark";

    private FeBaUtils() {
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String inputStream2String(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void saveTmp_mark(Context context, String mark) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_TMP_MARK, mark).commit();
    }

    /** The stored mark, null when none was received yet. */
    public static String getTmp_mark(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TMP_MARK, null);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
