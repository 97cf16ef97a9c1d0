package com.baidu.netdisk.util;

/**
 * Base64 编码器。
 * 将字节数组编码为Base64字符串（不补齐 '='）。
 */
public class Base64Encoder {

    /**
     * This is the standard 64-character alphabet: index 62 is '+' and index 63 is '/'.
     */
    static String alphabet[] = { "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
                                         + "0123456789+/", };

    /**
     * encode byte datas to a base64 string.
     *
     * @param data byte data to encode.
     * @return string to return.
     */
    public static String encode(byte[] data) {
        return encodeTo(data, 0, data.length, null).toString();
    }

    /**
     * encode a string to a base64 string.
     *
     * @param str string to encode.
     * @return string to return.
     */
    public static String encode(String str) {
        // getBytes() without a charset uses the platform default encoding.
        return encode(str.getBytes());
    }

    /**
     * 编码数据到Base64字符串。
     *
     * @param data         字节数据
     * @param offset       偏移
     * @param length       长度
     * @param stringBuffer 字符串缓存
     * @return 字符串缓存
     */
    public static StringBuffer encodeTo(byte[] data, int offset, int length,
                                        StringBuffer stringBuffer) {
        char[] alpha = alphabet[0].toCharArray();

        if (stringBuffer == null) {
            // The capacity comes from the whole array rather than from length. About 4/3 of the
            // input is needed, so 3/2 leaves some spare room.
            stringBuffer = new StringBuffer(data.length * 3 / 2);
        }

        // leftLenth is the last index at which a full 3-byte group can start. For example, with
        // offset 0 and length 5, leftLenth is 2, so one group produces 4 chars, then two bytes
        // remain.
        int leftLenth = offset + length - 3;
        int iCurrentPos = offset;
        while (iCurrentPos <= leftLenth) {
            int iNextLong = ((data[iCurrentPos++] & 0xff) << 16)
                    | ((data[iCurrentPos++] & 0xff) << 8)
                    | (data[iCurrentPos++] & 0xff);
            stringBuffer.append(alpha[0x3f & (iNextLong >> 18)]);

            stringBuffer.append(alpha[0x3f & (iNextLong >> 12)]);

            stringBuffer.append(alpha[0x3f & (iNextLong >> 6)]);

            stringBuffer.append(alpha[0x3f & (iNextLong)]);

        }

        // Two leftover bytes give 3 chars and one leftover byte gives 2 chars, with no '='
        // padding. For example, "Ma" encodes to "TWE" and "Man" encodes to "TWFu". A length of 0
        // appends nothing.
        if (iCurrentPos == (offset + length - 2)) {
            int iNextLong = ((data[iCurrentPos++] & 0xff) << 16)
                    | ((data[iCurrentPos++] & 0xff) << 8);

            stringBuffer.append(alpha[0x3f & (iNextLong >> 18)]);

            stringBuffer.append(alpha[0x3f & (iNextLong >> 12)]);

            stringBuffer.append(alpha[0x3f & (iNextLong >> 6)]);

        } else if (iCurrentPos == (offset + length - 1)) {
            int iNextLong = ((data[iCurrentPos++] & 0xff) << 16);

            stringBuffer.append(alpha[0x3f & (iNextLong >> 18)]);

            stringBuffer.append(alpha[0x3f & (iNextLong >> 12)]);

        }

        return stringBuffer;
    }
}
