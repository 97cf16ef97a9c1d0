/*
 * Copies a response body into a file under the directory given by
 * VideoPlayerPluginManager.getCacheDirectory and returns that file's absolute path, or null when
 * there is no such directory or copying fails. When a Handler is supplied, it first receives a
 * message with what = 2 carrying the Content-Length. It then receives one what = 3 message per
 * buffer read, carrying the running byte count, all sent from the thread that calls parse. Any
 * file already at the target path is deleted and recreated, so each download starts from an empty
 * file.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk_ss.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;

public class GetFileParser implements IApiResultParseable<String> {

    private static final String TAG = "GetAppApkParser";

    /**
     * Appended to the cache directory path with no separator added, so it must begin with one:
     * "/a.apk" under "/cache" gives "/cache/a.apk".
     */
    private String mFilePath;
    
    /**
     * Optional; when null, no progress messages are sent at all.
     */
    private Handler mHandler;

    public GetFileParser(String filePath) {
        this(filePath, null);
    }

    public GetFileParser(String filePath, Handler handler) {
        this.mFilePath = filePath;
        this.mHandler = handler;
    }

    @Override
    public String parse(HttpResponse response) throws IOException {
        
        // getContentLength returns -1 when the server sends no length, and that -1 is passed to
        // the handler unchanged.
        long length = response.getEntity().getContentLength();
        NetdiskLog.info(TAG, "length=" + length);
        
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            // total content length
            msg.what = 2;
            msg.obj = length;
            mHandler.sendMessage(msg);
        }
        
        InputStream data = response.getEntity().getContent();

        File tempFile = null;

        String tempPath = null;

        FileOutputStream out = null;

        // A null directory skips reading the body entirely and goes to the toast branch below.
        File dir = VideoPlayerPluginManager.getCacheDirectory();

        if (dir != null) {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(data);

            tempPath = dir.getAbsolutePath();

            File fileDir = new File(tempPath);

            tempFile = new File(tempPath + mFilePath);

            try {
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                
                // Deleting and then recreating the file ensures the stream below writes into an
                // empty file rather than over older bytes.
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                    NetdiskLog.info(TAG, "create apk file");
                }

                out = new FileOutputStream(tempFile);

                // A 10 KB buffer; if each read fills it, a 25,000-byte body reports counts of
                // 10240, 20480 and finally 25000.
                byte[] b = new byte[1024 * 10];
                int read = bufferedInputStream.read(b);
                long count = 0;
                while (read != -1) {
                    count += read;

                    // The running total is sent before the chunk is written, so a reported count
                    // can be ahead of what is on disk by one buffer.
                    sendDownloadSchedule(count);

                    out.write(b, 0, read);

                    read = bufferedInputStream.read(b);
                }
                NetdiskLog.info(TAG, "count=" + count);
                return tempFile.getAbsolutePath();
            } catch (IOException e) {
                // An IOException during setup or copying is logged rather than rethrown, so
                // control falls through to the null return at the end.
                NetdiskLog.error(TAG, e.getMessage(), e);
            } finally {
                // Both streams are closed only when the output stream was opened. A close failure
                // returns from finally, which in Java replaces the path returned by the try block,
                // so the caller gets null.
                if (out != null) {
                    try {
                        out.close();
                        data.close();
                    } catch (IOException e) {
                        NetdiskLog.error(TAG, "", e);
                        return null;
                    }
                }
            }
        } else {
            // Without a cache directory the user is shown a message asking to mount storage, and
            // null is returned.
            ToastUtils.showToastById(R.string.update_version_failed_mount_sdcard);
        }

        return null;
    }
    
    /**
     * Sends a what = 3 message with the cumulative byte count; it does nothing when no Handler was
     * given.
     */
    private void sendDownloadSchedule(long count){
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            // bytes downloaded so far
            msg.what = 3;
            msg.obj = Long.valueOf(count);
            mHandler.sendMessage(msg);
        }
    }
}
