/* Stand-in for the Baidu contact cloud SDK's digest helper (com.baidu.commoncontact.tool), which
 * can't be had here: MD5 of text and hex output, as the project's MD5 generators use them. */
package com.baidu.commoncontact.tool;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 over the UTF-8 bytes of a string.
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * A null string is digested as "null", as StringBuilder.append would write it.
     */
    public static byte[] digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return md.digest(String.valueOf(text).getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex, two digits per byte; null gives "".
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
