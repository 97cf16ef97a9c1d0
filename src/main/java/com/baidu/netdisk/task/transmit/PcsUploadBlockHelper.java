/*
 * Uploads one block of a local file to the upload server as a multipart/form-data POST. Calls must
 * run in order: openFile opens the file once per task, then each block needs init followed by
 * uploadBlock. init builds a new boundary, the part name, the multipart header and trailer, the
 * fixed Content-Length, the connection and a reusable 60-second watchdog. uploadBlock streams the
 * header, the block's bytes in 10240-byte chunks and the trailer. It succeeds only on HTTP 200
 * with a Content-MD5 matching the transmitter's expected MD5 for the block. Each write is timed,
 * so a stalled write lets UploadTimeoutTask disconnect the connection.
 */
package com.baidu.netdisk.task.transmit;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.account.AccountUtils.AuthType;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.DeviceUtils;
import com.baidu.netdisk.util.ErrorMessageHelper;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.timer.NetworkRequestManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

class PcsUploadBlockHelper {

    /**
     * Package-private so that UploadTimeoutTask can disconnect the in-flight request. It is null
     * when URL building or opening failed.
     */
    HttpURLConnection connection;

    private int blockIndex;
    private int blockSize;
    /**
     * Multipart header bytes plus trailer bytes plus blockSize. Fixed streaming mode needs exactly
     * this many body bytes to be written.
     */
    private int contentLength;
    private String uploadPath;
    private byte[] headerBytes;
    private byte[] trailerBytes;
    private String boundary;

    /**
     * Opened once by openFile and shared by every block; uploadBlock seeks to each chunk before
     * reading it.
     */
    private RandomAccessFile randomFile;

    final UploadTransmitter transmitter;
    /**
     * Created on the first init and reused for later blocks.
     */
    NetworkRequestManager timer = null;

    PcsUploadBlockHelper(UploadTransmitter transmitter) {

        this.transmitter = transmitter;
    }

    /**
     * Opens the local file read-only for the whole task. Returns false and sets subState 1 when
     * the file is missing, so callers must not call uploadBlock.
     */
    boolean openFile() {

        boolean result = true;
        // open file
        try {
            randomFile = new RandomAccessFile(transmitter.task.localPath, "r");
        } catch (FileNotFoundException e) {
            result = false;
            if (transmitter.task.taskType == 2
                    || transmitter.task.taskType == 3) {
                NetdiskStatisticsLog.addCount("upload_failed_file_not_exist_dcim");
            }
            NetdiskStatisticsLog.addCount("upload_failed_file_not_exist");
            transmitter.task.subState = 1;
            NetdiskLog.error("UploadTransmitter", "FileNotFoundException", e);
        }

        return result;

    }

    /**
     * The tag is used as a replacement host for the URL (see buildUrl), and hostHeader, if not
     * empty, is sent as the Host header. The steps depend on one another: the part name ends with
     * the boundary, the header embeds the part name, the length needs both header and trailer, and
     * the connection needs the length and boundary. connection is null if the URL is malformed or
     * cannot be opened.
     */
    void init(int blockIndex, int blockSize, String tag, String hostHeader) {

        NetdiskLog.debug("UploadTransmitter", "PcsUploadBlockHelper.init");
        this.blockIndex = blockIndex;
        this.blockSize = blockSize;
        // boundary
        boundary = String.valueOf(System.currentTimeMillis());
        buildUploadPath(blockIndex);

        buildHeader(uploadPath);
        buildTrailer();
        computeContentLength(headerBytes, trailerBytes, blockSize);

        connection = createConnection(tag, hostHeader);
        startTimer();

    }

    void disconnect() {

        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Each connection serves one attempt, because the finally block always disconnects it; init
     * must run again before a retry. Every return, early ones included, passes through finally,
     * which closes the stream and stops the timer.
     */
    boolean uploadBlock() {

        NetdiskLog.debug("UploadTransmitter", "PcsUploadBlockHelper.blockUpload");
        if (connection == null) {
            NetdiskLog.debug("UploadTransmitter", "PcsUploadBlockHelper.blockUpload conn ==null return false");
            return false;
        }

        boolean isSuccess = false;
        OutputStream uploadBuffer = null;
        byte[] block = null;
        try {
            uploadBuffer = connection.getOutputStream();
            if (uploadBuffer == null) {
                NetdiskLog.debug("UploadTransmitter", "PcsUploadBlockHelper.blockUpload uploadBuffer ==null return false");
                return false;
            }

            uploadBuffer.write(headerBytes);

            // For example, blockSize 4194304 gives ceil(409.6) = 410 chunks, and the last one
            // holds 4194304 - 409 * 10240 = 6144 bytes. A zero blockSize gives no chunks.
            int bytesCount = (int)Math.ceil(blockSize / 10240.0);
            NetdiskLog.info("UploadTransmitter", "bytes_count " + bytesCount + ", total block " + blockSize);
            // A block no larger than one chunk gets a buffer of exactly its size. Otherwise a
            // 10240-byte buffer is reused, with step limiting each write.
            if (bytesCount == 1) {
                block = new byte[blockSize];
            } else {
                block = new byte[10240];
            }

            int step = 0;
            long hasDonelenth = 0;
            for (long index = 0; index < bytesCount; index++) {
                // shutdown
                if (transmitter.faultHandlingDisabled) {
                    return false;
                }

                // one time read buffer
                step = 10240;
                // Only the final chunk can be short, as the remainder of the block.
                if (10240 * (index + 1) > blockSize) {
                    step = (int)(blockSize - index * 10240);
                }

                hasDonelenth = index * 10240;
                // Block starts assume 4194304 bytes per block index, whatever blockSize is. For
                // example, block 2, chunk 3 seeks to 8388608 + 30720 = 8419328.
                randomFile.seek(blockIndex * 4194304L + hasDonelenth);

                randomFile.read(block, 0, step);

                // The watchdog covers only the write and flush. If they stall for 60 seconds, the
                // timeout task disconnects, and the pending write throws an IOException that is
                // handled below.
                timer.start();
                uploadBuffer.write(block, 0, step);
                uploadBuffer.flush();
                if (timer != null) {
                    timer.stop();
                }
                // Progress is reported per chunk once it is flushed, so a later failure in the
                // same block comes after some progress was already counted.
                transmitter.updateProgress(step);

                // Stops mid-block when Wi-Fi is unavailable under the capability check. Task types
                // 2 and 3 also require Wi-Fi to be connected.
                if (NetworkUtils.isWifiUnavailableWithCapability(NetDiskApplication.appContext)) {
                    NetdiskLog.debug("UploadTransmitter", "PcsUploadBlockHelper.blockUpload isWaitingWifi return false");
                    return false;
                }
                if (transmitter.task.taskType == 2
                        || transmitter.task.taskType == 3) {
                    if (!NetworkUtils.isWifiConnected(NetDiskApplication.getInstance())) {
                        return false;
                    }
                }
            }

            // shutdown
            if (transmitter.faultHandlingDisabled) {
                return false;
            }

            NetdiskLog.info("UploadTransmitter", "done len = " + transmitter.uploadedBytes);
            if (timer != null) {
                timer.start();
            }
            uploadBuffer.write(trailerBytes);
            uploadBuffer.flush();
            if (timer != null) {
                timer.stop();
            }

            // This blocks until the server replies. The watchdog is stopped here, so only the
            // 60-second read timeout applies.
            final int repCode = connection.getResponseCode();

            NetdiskLog.info("UploadTransmitter", "res code: " + repCode);

            final String contentMD5 = connection.getHeaderField("Content-MD5");
            NetdiskLog.info("UploadTransmitter", "Content-MD5 = " + contentMD5);

            // The PCS error number is read from the error stream. If the transmitter classes it as
            // not retryable, noRetryServerError is set on the transmitter before the method
            // returns false.
            if (repCode != HttpURLConnection.HTTP_OK) {
                NetdiskStatisticsLog.addCount("upload_failed_pcs_error");
                InputStream errStream = connection.getErrorStream();
                int errNo = ErrorMessageHelper.parseErrorCodeFromStream(errStream);
                ErrorMessageHelper.handleErrorCode(errNo, transmitter.task.taskType);
                NetdiskLog.debug("UploadTransmitter", "blockUpload::isNoRetryServerError");
                if (transmitter.isNoRetryError(errNo)) {
                    transmitter.noRetryServerError = true;
                }
                NetdiskLog.debug("UploadTransmitter", "HTTP repCode not HTTP_OK  PCS errCode = " + errNo);
                return false;
            } else {
                // A missing Content-MD5 header also counts as a failed block, even on HTTP 200.
                if (contentMD5 == null || !contentMD5.equalsIgnoreCase(transmitter.blockMd5s.get(blockIndex))) {
                    NetdiskLog.debug("UploadTransmitter", "md5 not match ");
                    return false;
                }
                NetdiskLog.debug("UploadTransmitter", "md5 match OK");
            }

            isSuccess = true;

        } catch (ConnectTimeoutException e) {
            NetdiskLog.error("UploadTransmitter", "doInBackground, parse http responce error ConnectTimeoutException::", e);
            NetdiskStatisticsLog.logUploadNetworkError();
            return false;
        } catch (UnknownHostException e) {
            NetdiskLog.error("UploadTransmitter", "doInBackground, parse http responce error UnknownHostException::", e);
            NetdiskStatisticsLog.logUploadNetworkError();
            return false;
        } catch (SocketException e) {
            NetdiskLog.error("UploadTransmitter", "UnknownHostException =" + e.getMessage(), e);
            return false;
        } catch (IOException e) {
            NetdiskLog.error("UploadTransmitter", "IOException", e);
            NetdiskStatisticsLog.logUploadNetworkError();
            return false;
        } finally {
            if (uploadBuffer != null) {
                try {
                    uploadBuffer.close();
                } catch (IOException exp) {
                    NetdiskLog.error("UploadTransmitter", "", exp);
                }
            }
            if (timer != null) {
                timer.stop();
            }
            connection.disconnect();
            NetdiskLog.debug("UploadTransmitter", "block upload finally done");

        }

        NetdiskLog.debug("UploadTransmitter", "block upload done");
        return isSuccess;
    }

    /**
     * The ip argument replaces the URL's authority, while hostHeader can restore the original Host
     * header. Connect timeout is 30 seconds and read timeout is 60 seconds. Returns null, after
     * logging a network error, if opening or configuring the connection throws.
     */
    private HttpURLConnection createConnection(String ip, String hostHeader) {

        URL url = buildUrl(ip);
        if (url == null) {
            return null;
        }
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection)url.openConnection();
            NetdiskLog.info("UploadTransmitter", "my box url = "
                    + url.toString().replaceAll("access_token=[^&]*", "access_token=***"));
            if (AuthType.BDUSS == AccountUtils.authType) {
                conn.setRequestProperty("Cookie", "BDUSS=" + AccountUtils.getInstance().getBduss());
            }
            int ConnectTimeout = 1000 * 30;
            conn.setConnectTimeout(ConnectTimeout);
            int ReadTimeout = 1000 * 60;
            conn.setReadTimeout(ReadTimeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
            // The declared boundary is "--" plus the timestamp. The body delimiters "----" +
            // boundary are therefore the multipart "--" prefix followed by the declared boundary.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=--" + boundary);
            conn.setAllowUserInteraction(false);
            conn.setRequestProperty("Content-Transfer-Encoding", "binary");
            conn.setRequestProperty("Content-Length", String.valueOf(contentLength));
            if (!TextUtils.isEmpty(hostHeader)) {
                conn.setRequestProperty("Host", hostHeader);
            }
            // The length here must equal the bytes uploadBlock writes: headerBytes, then blockSize
            // bytes, then trailerBytes.
            conn.setFixedLengthStreamingMode(contentLength);
        } catch (IOException e) {
            conn = null;
            NetdiskLog.error("UploadTransmitter", "getHttpURLConnection IOException", e);
            NetdiskStatisticsLog.logUploadNetworkError();
        }

        return conn;
    }

    /**
     * Joins the task name, block index and boundary. For example, "a.jpg", 3 and "123" give
     * "a.jpg3123", so each attempt gets a different part name.
     */
    private void buildUploadPath(int blockIndex) {

        StringBuffer sb = new StringBuffer();
        sb.append(transmitter.task.taskName).append(blockIndex).append(boundary);
        uploadPath = sb.toString();
    }

    /**
     * Writes a text field named Filename and opens a file field named FileNode. The block bytes
     * follow directly after the blank line that ends the part headers.
     */
    private void buildHeader(String fileN) {

        StringBuffer sb = new StringBuffer();
        sb.append("----").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"Filename\"").append("\r\n\r\n");
        sb.append(fileN).append("\r\n");
        sb.append("----").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"FileNode\"; filename=\"").append(fileN).append("\"\r\n");
        sb.append("Content-Type: application/octet-stream").append("\r\n\r\n");
        headerBytes = sb.toString().getBytes();
    }

    /**
     * The leading CRLF ends the file part. A dummy Upload field follows, then the closing
     * delimiter ending in "--" with no final CRLF.
     */
    private void buildTrailer() {

        StringBuffer sb = new StringBuffer();
        sb.append("\r\n----").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"Upload\"").append("\r\n\r\n");
        sb.append("Submit Query").append("\r\n");
        sb.append("----").append(boundary).append("--");
        trailerBytes = sb.toString().getBytes();
    }

    /**
     * For example, a 200-byte header, a 100-byte trailer and a 4194304-byte block give 4194604.
     */
    private void computeContentLength(byte[] boudaryHeader, byte[] trailer, int slice_size) {

        if (boudaryHeader == null || trailer == null) {
            contentLength = -1;
        }
        contentLength = boudaryHeader.length + trailer.length + slice_size;
    }

    /**
     * Fills the upload URL template with the encoded remote path and part name. When ip is not
     * empty, it swaps the encoded authority (host and optional port) for ip. Under AccessToken
     * auth it appends access_token, using the value from getBduss. Returns null, counted as
     * upload_failed_other, if the result is malformed.
     */
    private URL buildUrl(String ip) {

        String uploadUrl = String.format(ApiUrls.getUploadUrl(), Uri.encode(transmitter.task.remotePath), Uri.encode(uploadPath));
        if (!TextUtils.isEmpty(ip)) {
            uploadUrl = uploadUrl.replace(Uri.parse(uploadUrl).getEncodedAuthority(), ip);
        }

        if (AuthType.AccessToken == AccountUtils.authType) {
            if (uploadUrl.indexOf("?") == -1) {
                uploadUrl += "?";
            }

            if (!uploadUrl.endsWith("?")) {
                uploadUrl += "&";
            }

            uploadUrl = uploadUrl + "access_token=" + AccountUtils.getInstance().getBduss();
        }

        URL url = null;
        try {
            url = new URL(uploadUrl);
        } catch (MalformedURLException e) {
            NetdiskStatisticsLog.addCount("upload_failed_other");
            NetdiskLog.error("UploadTransmitter", "MalformedURLException", e);
        }

        return url;
    }

    /**
     * The timeout task keeps this helper and reads its connection field only when it fires, so a
     * timer reused across blocks always disconnects the current connection.
     */
    private void startTimer() {

        if (timer == null) {
            timer = new NetworkRequestManager(1000 * 60, new UploadTimeoutTask(this));
        }
    }

}
