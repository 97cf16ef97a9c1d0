/* Stand-in for the Baidu contact cloud SDK's stream helper (com.baidu.commoncontact.tool), which
 * can't be had here: reads a reply into memory. */
package com.baidu.commoncontact.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads streams whole.
 */
public class IOUtil {

    /**
     * Reads up to length bytes (all of the stream when length is negative) and returns them; a
     * null stream gives null. buffer is the read buffer to use, or null for a new 8 KiB one.
     */
    public static byte[] loadData(InputStream in, long length, byte[] buffer) throws IOException {
        if (in == null) {
            return null;
        }
        byte[] buf = (buffer != null && buffer.length > 0) ? buffer : new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long left = length < 0 ? Long.MAX_VALUE : length;
        while (left > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, left));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }
}
