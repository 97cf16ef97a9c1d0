/*
 * Hex-encodes byte arrays in uppercase and builds MD5 digests of strings as 32-character hex text.
 */
package com.baidu.netdisk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptHelper {
    public static String toHexString(byte bytes[]) {
        if(bytes == null)
            return "";
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for(int i = 0; i < bytes.length; i++)
            appendHexByte(buffer, bytes[i]);

        return buffer.toString();
    }

    private static void appendHexByte(StringBuffer buffer, byte value) {
        // The shift runs before the mask, so a negative byte's sign bits are dropped: -1 shifts to
        // -1, masks to 15 and prints F, giving FF for the whole byte.
        buffer.append("0123456789ABCDEF".charAt(0xf & value >> 4));
        buffer.append("0123456789ABCDEF".charAt(value & 0xf));
    }

    public static String md5(String text) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; if MD5 is unavailable, the EXCEPTION
            // marker is returned instead of a digest.
            digest.update(text.getBytes());
            byte digestBytes[] = digest.digest();
            result = toHexString(digestBytes);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.warn(TAG, "", e);
            return EXCEPTION;
        }
        return result;
    }

    private static final String TAG = "CryptHelper";
    private static final String EXCEPTION = "NUHC";
}
