package com.baidu.netdisk.task.transmit;

import android.os.StatFs;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TaskDbHelper;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a task's file over HTTP into its local path, resuming after the bytes already on disk
 * (a Range request answered with 206). It serves tasks whose remote path is a plain http url, and
 * is the base of the PCS transmitters, which build the url, add the login headers and check the
 * server's answer through the hooks below.
 * <p>
 * Task fields: remotePath is the url (or the server path for PCS), localPath the local file,
 * createdTime the total size in bytes and fileSize the bytes written so far (saved as the row's
 * offset_size, so a restart resumes). subState 3 means the storage is full.
 * <p>
 * A failed request goes through {@link AbstractTransmitter#handleFault()}: retries, the network
 * check, and at last the error state.
 */
public class DownloadTransmitter extends AbstractTransmitter {

    private static final String TAG = "DownloadTransmitter";

    /** subState of a task stopped because the storage has no room left. */
    protected static final int SUB_STATE_NO_SPACE = 3;

    private static final int BUFFER_SIZE = 16 * 1024;

    private static final int CONNECT_TIMEOUT = 30 * 1000;

    private static final int READ_TIMEOUT = 60 * 1000;

    /** The offset is saved at most this often while data flows. */
    private static final long SAVE_INTERVAL = 2000;

    /** Set by pauseByUser and onRemove: the running request ends without a fault. */
    private volatile boolean stopped = false;

    private volatile HttpURLConnection connection;

    public DownloadTransmitter(TransferTask task) {
        super(task);
    }

    @Override
    public void prepare() {
        stopped = false;
        faultHandlingDisabled = false;
        faultPending = false;
        noRetryServerError = false;
        task.subState = 0;
    }

    /**
     * Stops the running request; the task keeps what was written, to resume later.
     */
    @Override
    public void pauseByUser() {
        stopped = true;
        faultHandlingDisabled = true;
        disconnect();
    }

    /**
     * Stops the running request because the task is removed. The partial file is left to the
     * task, which decides whether to delete it.
     */
    @Override
    public void onRemove() {
        stopped = true;
        faultHandlingDisabled = true;
        disconnect();
    }

    private void disconnect() {
        final HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    protected void transmit() {
        if (stopped) {
            return;
        }
        // Wi-Fi only is on and there is no Wi-Fi: the task waits instead of failing.
        if (isNetworkAllowed()) {
            NetdiskLog.debug(TAG, "waiting for wifi");
            resumeOrRestart();
            return;
        }

        final File localFile = task.getLocalFile();
        final File parent = localFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            NetdiskLog.error(TAG, "can not create " + parent);
            task.subState = SUB_STATE_NO_SPACE;
            handleFault();
            return;
        }
        // What is already on disk is kept and resumed from.
        task.fileSize = localFile.exists() ? localFile.length() : 0;
        if (task.createdTime > 0 && task.fileSize > task.createdTime) {
            // A longer file than the task's size is not this download's: start over.
            localFile.delete();
            task.fileSize = 0;
        }
        if (task.createdTime > 0 && task.fileSize == task.createdTime) {
            finish();
            return;
        }

        RandomAccessFile out = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            final URL url = buildUrl();
            conn = (HttpURLConnection) url.openConnection();
            connection = conn;
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            setRequestHeaders(conn);
            conn.connect();

            checkResponseCode(conn);
            checkPcsServerTag(conn);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                // The server sends the whole file: whatever is on disk is rewritten.
                task.fileSize = 0;
            }
            updateSizeFromResponse(conn);
            if (!canContinueDownload()) {
                throw new StopRequestException();
            }

            out = new RandomAccessFile(localFile, "rw");
            out.setLength(task.fileSize);
            out.seek(task.fileSize);
            in = conn.getInputStream();

            final byte[] buffer = new byte[BUFFER_SIZE];
            long lastSave = System.currentTimeMillis();
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (stopped) {
                    saveOffset();
                    return;
                }
                out.write(buffer, 0, read);
                task.fileSize += read;
                updateProgress();

                final long now = System.currentTimeMillis();
                if (now - lastSave >= SAVE_INTERVAL) {
                    saveOffset();
                    lastSave = now;
                }
                // The network setting is checked while data flows, so a switch to the mobile
                // network stops the download at once.
                if (isNetworkAllowed() || isWaitingForWifi()) {
                    saveOffset();
                    resumeOrRestart();
                    return;
                }
                if (isCellularBlocked()) {
                    saveOffset();
                    task.updateState(task.getErrorState());
                    return;
                }
            }
            saveOffset();
            if (task.createdTime <= 0) {
                task.createdTime = task.fileSize;
                TaskDbHelper.updateSize(task.taskId, task.createdTime);
            }
            if (task.fileSize < task.createdTime) {
                NetdiskLog.warn(TAG, "stream ended at " + task.fileSize + " of " + task.createdTime);
                handleFault();
                return;
            }
            finish();
        } catch (StopRequestException e) {
            NetdiskLog.debug(TAG, "request stopped");
            saveOffset();
            if (!stopped) {
                handleFault();
            }
        } catch (IOException e) {
            NetdiskLog.warn(TAG, "download failed: " + e.getMessage(), e);
            saveOffset();
            if (!stopped) {
                if (isStorageFull(e)) {
                    task.subState = SUB_STATE_NO_SPACE;
                }
                handleFault();
            }
        } catch (RuntimeException e) {
            NetdiskLog.error(TAG, "download failed", e);
            saveOffset();
            if (!stopped) {
                handleFault();
            }
        } finally {
            close(in);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    NetdiskLog.warn(TAG, "close", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            connection = null;
        }
    }

    private void finish() {
        task.setProgress(100);
        saveOffset();
        task.updateState(task.getSuccessState());
    }

    private void updateProgress() {
        if (task.createdTime > 0) {
            task.setProgress((int) (task.fileSize * 100 / task.createdTime));
        }
    }

    private void saveOffset() {
        TaskDbHelper.updateOffsetSize(task.taskId, task.fileSize);
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                NetdiskLog.warn(TAG, "close", e);
            }
        }
    }

    private static boolean isStorageFull(IOException e) {
        final String message = e.getMessage();
        return message != null && (message.contains("ENOSPC") || message.contains("No space"));
    }

    // ---- hooks ----

    /**
     * The url to download from: the task's remote path.
     */
    protected URL buildUrl() throws IOException {
        return new URL(task.remotePath);
    }

    /**
     * Asks for the rest of the file when part of it is on disk.
     */
    protected void setRequestHeaders(HttpURLConnection urlConnection) {
        urlConnection.setRequestProperty("Accept-Encoding", "identity");
        if (task.fileSize > 0) {
            urlConnection.setRequestProperty("Range", "bytes=" + task.fileSize + "-");
        }
    }

    /**
     * Only 200 and 206 go on; any other answer stops the request as a fault.
     */
    protected void checkResponseCode(HttpURLConnection urlConnection) throws IOException,
            StopRequestException {
        final int code = urlConnection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            NetdiskLog.error(TAG, "Error responseCode=" + code);
            if (code == HttpURLConnection.HTTP_NOT_FOUND || code == 416) {
                noRetryServerError = true;
            }
            throw new StopRequestException();
        }
    }

    /**
     * Checks that the answer comes from the expected server; any server is accepted here.
     */
    protected void checkPcsServerTag(HttpURLConnection urlConnection) throws IOException,
            StopRequestException {
    }

    /**
     * Takes the total size from the answer: its length, plus the bytes on disk for a 206.
     */
    protected void updateSizeFromResponse(HttpURLConnection urlConnection) throws IOException,
            StopRequestException {
        long newSize = urlConnection.getContentLength();
        if (newSize == -1) {
            return;
        }
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
            newSize += task.fileSize;
        }
        if (task.createdTime != newSize) {
            task.createdTime = newSize;
            TaskDbHelper.updateSize(task.taskId, task.createdTime);
        }
    }

    /**
     * Whether the storage has room for the rest of the file; if not, the task's subState becomes
     * 3 (no space).
     */
    protected boolean canContinueDownload() {
        final long remaining = task.createdTime - task.fileSize;
        if (remaining <= 0) {
            return true;
        }
        File dir = task.getLocalFile().getParentFile();
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return true;
        }
        try {
            final StatFs stat = new StatFs(dir.getAbsolutePath());
            final long available = stat.getAvailableBytes();
            if (available < remaining) {
                NetdiskLog.warn(TAG, "no space: need " + remaining + " have " + available);
                task.subState = SUB_STATE_NO_SPACE;
                return false;
            }
        } catch (IllegalArgumentException e) {
            NetdiskLog.warn(TAG, "statfs " + dir, e);
        }
        return true;
    }

    /**
     * True when the Wi-Fi only setting is on and there is no Wi-Fi: the download must not start.
     */
    protected boolean isNetworkAllowed() {
        return NetworkUtils.isWifiUnavailableWithCapability(NetDiskApplication.instance);
    }

    /**
     * True when the transfers wait for the user to allow the mobile network; the running download
     * stops and waits.
     */
    protected boolean isWaitingForWifi() {
        return TransferTask.sSuppressNotify;
    }

    /**
     * True when this download may not use the mobile network at all; it then fails. Never here.
     */
    protected boolean isCellularBlocked() {
        return false;
    }

    /**
     * Puts the task back in the queue (its initial, pending state) to start again later.
     */
    protected void resumeOrRestart() {
        task.updateState(task.getInitialState());
    }
}
