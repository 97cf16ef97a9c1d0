package com.baidu.netdisk.util;

import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's usage statistics: named counters (events such as "click_login", sums such as
 * "sms_mms_backup_success_num") and a few text values. They are kept in memory, written to the
 * file {@link #iniFile} ("key=value" lines) every 30 changes and when a screen pauses, and the
 * file is posted (RC4 encrypted, gzip compressed) to the statistics address of ApiUrls when the
 * app has been in the background for a minute or the file passes 10 KB.
 * <p>
 * While an upload runs ({@link #backupOpen}), counts go on in memory only; the listener clears
 * them when the upload starts, deletes the file when it succeeded and reads the file back into
 * memory when it failed.
 */
public final class NetdiskStatisticsLog {

    private static final String TAG = "NetdiskStatisticsLog";

    private static final String FILE_NAME = "netdiskstatistics.ini";

    private static final String TAG_KEY = "statistics_tag";

    private static final int COMMIT_EVERY = 30;

    private static final long UPLOAD_SIZE = 10 * 1024;

    /** Told how an upload of the statistics file went. */
    public interface UploadLogStatusListener {
        void onUploadStart();

        void onUploadSuccess(int status);

        void onUploadFailed();
    }

    /** Platform, model and channel of the client, sent with the statistics. */
    public static String statisticsTag = "";

    /** Guards the counters and the file. */
    static final Object lock = new Object();

    static final HashMap<String, Integer> counts = new HashMap<String, Integer>();

    static final HashMap<String, String> stringValues = new HashMap<String, String>();

    /** Counts made before sign-in; they join counts once a user is signed in. */
    static final HashMap<String, Integer> pendingCounts = new HashMap<String, Integer>();

    /** True while the file is being uploaded; the file is not written then. */
    static volatile boolean backupOpen = false;

    /** True while a delayed upload check waits. */
    static volatile boolean detecting = false;

    static File iniFile = new File(NetdiskStatisticsLogForMutilFields.sharedPrefsDir, FILE_NAME);

    static UploadLogStatusListener listener = new StatisticsUploadListener();

    private static int writeCount = 0;

    static {
        synchronized (lock) {
            readCountsFromFile();
        }
    }

    private NetdiskStatisticsLog() {
    }

    // ------------------------------------------------------------------ counting

    /** Adds one to the counter. */
    public static void addCount(String key) {
        addCountValue(key, 1);
    }

    /** Adds value to the counter. */
    public static void addCountValue(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (lock) {
            add(counts, key, value);
            writeCount++;
        }
        NetdiskLog.v(TAG, "count " + key + " +" + value);
        afterChange();
    }

    /** Adds a number (such as a count of backed-up messages) to the counter. */
    public static void addNumber(String key, int number) {
        addCountValue(key, number);
    }

    /** Counts an event made before sign-in; it is kept apart until a user is signed in. */
    public static void addPendingCount(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (lock) {
            add(pendingCounts, key, 1);
        }
        afterChange();
    }

    public static void countEvent(String key) {
        addCount(key);
    }

    public static void logEvent(String key) {
        addCount(key);
    }

    public static void recordEvent(String key) {
        addCount(key);
    }

    public static void reportEvent(String key) {
        addCount(key);
    }

    public static void record(String key) {
        addCount(key);
    }

    /** Counts an event of the mobile statistics (the mtj_ keys). */
    public static void logMobileEvent(String key) {
        addCount(key);
    }

    /** Keeps a text value under the key (the last one wins). */
    public static void logEventWithValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (lock) {
            stringValues.put(key, value == null ? "" : value);
            writeCount++;
        }
        afterChange();
    }

    /** Keeps the address the web page opened the app with (reserved field 1). */
    public static void reportReserved1(String value) {
        logEventWithValue("reserved1", value);
    }

    /** Keeps the install route read from the transfer asset. */
    public static void logTransfer(String transfer) {
        if (!TextUtils.isEmpty(transfer)) {
            logEventWithValue("transfer", transfer.trim());
        }
    }

    public static void logAutoBackupResult(int successCount, int failedCount) {
        addNumber("auto_backup_success_num", successCount);
        addNumber("auto_backup_failed_num", failedCount);
    }

    public static void logManualBackupResult(int successCount, int failedCount) {
        addNumber("manual_backup_success_num", successCount);
        addNumber("manual_backup_failed_num", failedCount);
    }

    /** Counts a click on a category of the file list (0 all files ... 6 other). */
    public static void logCategoryClick(int position) {
        addCount("category_click_" + position);
    }

    /** Counts an opened file, in total and by file type (FileTypeMapper's codes). */
    public static void logOpenFile(String path) {
        addCount("open_file_all");
        addCount("open_file_type_" + FileTypeMapper.getFileTypeCode(path));
    }

    public static void logOpenVideo(String fileName) {
        addCount("open_video_file");
    }

    /** Counts an uploaded file by file type. */
    public static void logUploadFileType(String localPath) {
        addCount("upload_file_type_" + FileTypeMapper.getFileTypeCode(localPath));
    }

    public static void logUploadNetworkError() {
        addCount("upload_network_error");
    }

    private static void add(Map<String, Integer> map, String key, int value) {
        Integer old = map.get(key);
        map.put(key, Integer.valueOf(old == null ? value : old.intValue() + value));
    }

    private static void afterChange() {
        boolean commit;
        synchronized (lock) {
            commit = writeCount >= COMMIT_EVERY && !backupOpen;
        }
        if (commit && commitToFile() && iniFile.length() >= UPLOAD_SIZE) {
            uploadIfNetworkAvailable();
        }
    }

    // ------------------------------------------------------------------ file

    /**
     * Writes the counters to the file (not while an upload runs).
     *
     * @return whether the file was written
     */
    static boolean commitToFile() {
        synchronized (lock) {
            writeCount = 0;
            if (backupOpen) {
                return false;
            }
            if (AccountUtils.getInstance().isLogin() && !pendingCounts.isEmpty()) {
                for (Map.Entry<String, Integer> entry : pendingCounts.entrySet()) {
                    add(counts, entry.getKey(), entry.getValue().intValue());
                }
                pendingCounts.clear();
            }
            if (counts.isEmpty() && stringValues.isEmpty()) {
                return false;
            }
            StringBuilder text = new StringBuilder();
            text.append(TAG_KEY).append('=').append(statisticsTag).append("\r\n");
            for (Map.Entry<String, String> entry : stringValues.entrySet()) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append("\r\n");
            }
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append("\r\n");
            }
            FileOutputStream out = null;
            try {
                File dir = iniFile.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(iniFile);
                out.write(text.toString().getBytes("UTF-8"));
                return true;
            } catch (IOException e) {
                NetdiskLog.e(TAG, "cannot write " + iniFile, e);
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        NetdiskLog.e(TAG, "", e);
                    }
                }
            }
        }
    }

    /**
     * Adds the counters and values of the file to those in memory. Call it holding {@link #lock}.
     */
    static void readCountsFromFile() {
        if (iniFile == null || !iniFile.exists()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(iniFile), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String key = line.substring(0, eq);
                String value = line.substring(eq + 1).trim();
                if (TAG_KEY.equals(key)) {
                    continue;
                }
                try {
                    add(counts, key, Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    if (!stringValues.containsKey(key)) {
                        stringValues.put(key, value);
                    }
                }
            }
        } catch (IOException e) {
            NetdiskLog.e(TAG, "cannot read " + iniFile, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    NetdiskLog.e(TAG, "", e);
                }
            }
        }
    }

    // ------------------------------------------------------------------ upload

    /** Writes the counters to the file and checks in a minute whether to upload it. */
    public static void sendLog() {
        commitToFile();
        startUploadCheck();
    }

    /**
     * Waits a minute on a background thread and then uploads when the app is in the background;
     * a check already waiting makes this do nothing.
     */
    public static void startUploadCheck() {
        if (detecting) {
            return;
        }
        detecting = true;
        new Thread(new StatisticsDelayTask(), "StatisticsDelayTask").start();
    }

    /**
     * Uploads the file on a background thread when a user is signed in and a network is there.
     */
    public static void uploadIfNetworkAvailable() {
        if (!NetworkUtils.isNetworkConnected(NetDiskApplication.instance)) {
            NetdiskLog.d(TAG, "no network, statistics not sent");
            return;
        }
        if (!AccountUtils.getInstance().isLogin()) {
            NetdiskLog.d(TAG, "not signed in, statistics not sent");
            return;
        }
        InputStream stream;
        synchronized (lock) {
            if (backupOpen) {
                return;
            }
            commitToFile();
            if (!iniFile.exists()) {
                return;
            }
            try {
                stream = new FileInputStream(iniFile);
            } catch (FileNotFoundException e) {
                NetdiskLog.e(TAG, "", e);
                return;
            }
            backupOpen = true;
        }
        new Thread(new LogStreamReader(stream), "StatisticsUpload").start();
    }

    /**
     * Posts the statistics read from the stream and tells {@link #listener} how it went.
     */
    static void uploadFile(InputStream stream) {
        byte[] body;
        try {
            body = readAll(stream);
        } catch (IOException e) {
            NetdiskLog.e(TAG, "cannot read the statistics", e);
            listener.onUploadFailed();
            return;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                NetdiskLog.e(TAG, "", e);
            }
        }
        String text;
        try {
            text = new String(body, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            text = new String(body);
        }
        byte[] data = ZipUtils.gzipCompress(Rc4Cipher.encrypt(text));
        HttpURLConnection conn = null;
        String boundary = "*****";
        try {
            conn = (HttpURLConnection) new URL(ApiUrls.getStatisticsUrl()).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", NetDiskUtils.getUserAgent());
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"userfile\"; filename=\""
                    + FILE_NAME + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
            String tail = "\r\n--" + boundary + "--\r\n";
            OutputStream os = conn.getOutputStream();
            os.write(head.getBytes("UTF-8"));
            os.write(data);
            os.write(tail.getBytes("UTF-8"));
            os.close();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                NetdiskLog.w(TAG, "statistics upload failed, HTTP " + status);
                listener.onUploadSuccess(status);
                return;
            }
            String answer = new String(readAll(conn.getInputStream()), "UTF-8");
            int errno = new JSONObject(answer).optInt("errno", -1);
            if (errno == 0) {
                listener.onUploadSuccess(status);
            } else {
                NetdiskLog.w(TAG, "statistics upload refused, errno " + errno);
                listener.onUploadFailed();
            }
        } catch (IOException e) {
            NetdiskLog.e(TAG, "statistics upload failed", e);
            listener.onUploadFailed();
        } catch (JSONException e) {
            NetdiskLog.e(TAG, "statistics upload answer unreadable", e);
            listener.onUploadFailed();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
