package com.baidu.netdisk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip compression of request bodies (the statistics upload sends its files gzip-encoded).
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    /**
     * @param data bytes to compress; null gives null
     * @return the gzip stream of data, or null if it could not be written
     */
    public static byte[] gzipCompress(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 32);
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            gzip.close();
        } catch (IOException e) {
            NetdiskLog.error("ZipUtils", "gzip failed", e);
            return null;
        }
        return out.toByteArray();
    }
}
