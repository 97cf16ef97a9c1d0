/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * Base64 of the request and answer bodies, done with android.util.Base64. */
package com.baidu.feedback.sdk.android.util;

import android.util.Base64;

/**
 * Base64 text to bytes and back (standard alphabet, no line breaks when encoding).
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Decodes text that may contain line breaks; throws IllegalArgumentException on bad input. */
    public static byte[] decode(String text) {
        return Base64.decode(text.trim(), Base64.DEFAULT);
    }
}
