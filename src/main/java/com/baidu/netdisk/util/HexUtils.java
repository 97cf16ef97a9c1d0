package com.baidu.netdisk.util;

/**
 * Hexadecimal text of byte arrays, as used for md5 digests.
 */
public final class HexUtils {

    private static final char[] DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    private HexUtils() {
    }

    /**
     * Two lower-case hex digits per byte, e.g. {0x0f, (byte) 0xa0} gives "0fa0"; null gives null.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xff;
            out[i * 2] = DIGITS[v >>> 4];
            out[i * 2 + 1] = DIGITS[v & 0x0f];
        }
        return new String(out);
    }

    /**
     * The bytes of a hex string (either case); null for null or a string of odd length or with a
     * character that is not a hex digit.
     */
    public static byte[] fromHexString(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16);
            int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
