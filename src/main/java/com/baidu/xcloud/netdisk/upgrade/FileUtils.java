/*
 * Stream and file helpers for the channel string. readStream collects all bytes of a stream into
 * one string and closes any stream it is given that is not null. writeStringToFile replaces a
 * file's contents with a string's bytes and reports whether the write finished.
 */
package com.baidu.xcloud.netdisk.upgrade;

import android.text.TextUtils;

import com.baidu.netdisk.util.NetdiskLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * 读取输入流中的渠道号
     */
    public static String readStream(InputStream stream) {
        if (stream == null) {
            return null;
        }
        // Starts empty, so a stream with no bytes returns "". Null comes only from a null stream
        // or a read error.
        String resultString = "";
        DataInputStream dataIO = new DataInputStream(stream);
        try {
            byte[] buf = new byte[1024];
            int readCount = 0;
            while ((readCount = dataIO.read(buf, 0, buf.length)) != -1) {
                // Each chunk of up to 1024 bytes is decoded with the platform default charset and
                // appended. For example, a 1500-byte file takes two reads, 1024 bytes and then
                // 476.
                resultString += new String(buf, 0, readCount);
            }
            NetdiskLog.info("FileUtils", "read from assets/channel" + resultString);
            return resultString;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (dataIO != null) {
                try {
                    dataIO.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 把channel写入文件
     */
    public static boolean writeStringToFile(File file, String channelStr) {

        boolean result = false;
        if (TextUtils.isEmpty(channelStr) || file == null) {
            return false;
        }
        FileOutputStream stream = null;
        try {
            // Opening without append truncates the file, so afterwards it holds exactly the
            // string's bytes in the default charset.
            stream = new FileOutputStream(file);
            stream.write(channelStr.getBytes());
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
          } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
