/*
 * Downloads a task's remote file by filling in the request hooks inherited from
 * DownloadTransmitter. It builds the download URL from the task's remote path, adds the account's
 * BDUSS cookie to the request, and rejects any response that is not 200 or 206, or that lacks the
 * request-id header. On failure it sets noRetryServerError, faultPending or task.subState, then
 * throws StopRequestException. It also writes the size taken from the response back to the task
 * and its database row. Network, Wi-Fi and resume choices depend on the result of
 * DownloadTask.initStateHandler().
 */
package com.baidu.netdisk.task.transmit;

import android.net.Uri;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.account.AccountUtils.AuthType;
import com.baidu.netdisk.io.PCSTransmitErrorCode;
import com.baidu.netdisk.task.DownloadTask;
import com.baidu.netdisk.task.TaskDbHelper;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.ErrorMessageHelper;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import lombok.SneakyThrows;

/**
 * 针对下载业务的具体传输器
 * 
 */
public class PcsDownloadTransmitter extends DownloadTransmitter implements PCSTransmitErrorCode {
    public PcsDownloadTransmitter(TransferTask task) {
        super(task);
    }

    @Override
    protected void setRequestHeaders(HttpURLConnection urlConnection) {
        super.setRequestHeaders(urlConnection);
        urlConnection.setRequestProperty("Cookie", "BDUSS=" + AccountUtils.getInstance().getBduss());
        urlConnection.setRequestProperty("User-Agent", NetDiskUtils.getUserAgent());
        // setRequestProperty replaces any earlier value, so under BDUSS auth the request still
        // carries one Cookie header with the same value set above.
        if (AuthType.BDUSS == AccountUtils.authType) {
            urlConnection
                    .setRequestProperty("Cookie", "BDUSS=" + AccountUtils.getInstance().getBduss());
        }
    }

    @Override
    @SneakyThrows
    protected URL buildUrl() {
        String strUrl;
        NetdiskLog.debug("PCSDownloadTransmitter", " getUrl() task.mRemoteUrl = " + task.remotePath);

        String filePath = task.remotePath;
        // The format fills its two placeholders with "download" and the encoded path; Uri.encode
        // escapes '/' and spaces, so "/a b.txt" becomes "%2Fa%20b.txt".
        strUrl = String.format(ApiUrls.getDownloadUrl(), "download", Uri.encode(task.remotePath));
        if (AuthType.AccessToken == AccountUtils.authType) {
            // Picks the separator for the token: a URL with no '?' gets '?' and then no '&'; a URL
            // such as "x?a=1" already has a query, so it gets '&'.
            if (strUrl.indexOf("?") == -1) {
                strUrl += "?";
            }
            if (!strUrl.endsWith("?")) {
                strUrl += "&";
            }
            strUrl = strUrl.concat("access_token=" + AccountUtils.getInstance().getBduss());
        }
        // The token value is masked so that it never reaches the log.
        NetdiskLog.debug("PCSDownloadTransmitter",
                " getUrl() strUrl = " + strUrl.replaceAll("access_token=[^&]*", "access_token=***"));
        return new URL(strUrl);
    }

    @Override
    @SneakyThrows
    protected void checkResponseCode(HttpURLConnection urlConnection) {

        int responseCode = urlConnection.getResponseCode();
        // Only 200 and 206 pass; every other code reads the error body, parses an error number
        // from it and always ends in StopRequestException.
        if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
            // 下载失败
            NetdiskLog.error("PCSDownloadTransmitter", "Error responseCode=" + responseCode);
            String errorString = ErrorMessageHelper.readStreamAsString(urlConnection.getErrorStream());
            int errorNum = ErrorMessageHelper.parseErrorCode(errorString);
            if(isNonRetryableError(responseCode, errorNum, errorString)){
                noRetryServerError = true;
            }
            NetdiskLog.error("PCSDownloadTransmitter", "Error ErrorCode =" + errorNum);
            ErrorMessageHelper.handleErrorCode(errorNum, 1);
            // This error number marks the task with subState 1 and counts as a missing file; every
            // other number counts as a server error.
            if (errorNum == 31066) {
                task.subState = 1;
                NetdiskStatisticsLog.addCount("filedownload_error_file_not_exists");
            } else {
                if(ErrorMessageHelper.isPluginError(errorNum)){
                    faultPending = true;
                }
                NetdiskStatisticsLog.addCount("filedownload_error_server_error");
            }
            throw new StopRequestException();
        }
    }

    @Override
    @SneakyThrows
    protected void updateSizeFromResponse(HttpURLConnection urlConnection) {
        // getContentLength returns -1 when the length is unknown, and in that case the task size
        // is left untouched.
        long newSize = urlConnection.getContentLength();
        int responseCode = urlConnection.getResponseCode();
        NetdiskLog.debug("PCSDownloadTransmitter", "updateSizeByConnection ::getContentLength " + newSize);
        if (newSize != -1) {
            // A 206 length covers only the remaining bytes, so task.fileSize is added to it; for
            // example 600 + 400 gives 1000. Any code other than 200 or 206 resets the size to 0.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // 部分内容响应
                newSize += task.fileSize;
            } else {
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    newSize = 0;
                }
            }
            NetdiskLog.debug("PCSDownloadTransmitter", "updateTaskInfoByConnection:: task.mSize = " + task.createdTime
                    + " newSize = " + newSize);
            // The field and the database row are written only when the value changes, and only
            // then is canContinueDownload() asked whether the download may go on.
            if (task.createdTime != newSize) {
                task.createdTime = newSize;
                TaskDbHelper.updateSize(task.taskId, task.createdTime);
                if (!canContinueDownload()) {
                    throw new StopRequestException();// 直接结束
                }
            }
        }

    }

    /**
     * Because && binds tighter than ||, 31327 counts only with "digest not match", and 31064
     * counts only with "param wrong" or "expire time"; the other listed numbers and HTTP 403, 404
     * and 416 count on their own.
     */
    private boolean isNonRetryableError(int responseCode, int errorNum, String errorString) {
        return HttpURLConnection.HTTP_FORBIDDEN == responseCode
                || HttpURLConnection.HTTP_NOT_FOUND == responseCode
                || 416 == responseCode
                || 31202 == errorNum
                || 31066 == errorNum
                || 31045 == errorNum
                || 31044 == errorNum
                || 31042 == errorNum
                || 31041 == errorNum
                || errorNum == 31327
                        && errorString.contains("digest not match")
                || errorNum == 31064
                        && errorString.contains("param wrong")
                || errorNum == 31064
                        && errorString.contains("expire time");
    }

    @Override
    @SneakyThrows
    protected void checkPcsServerTag(HttpURLConnection urlConnection) {
        // Searches the lower-cased text of the whole header map, so the header name matches in any
        // case; the text also matches if it appears inside a header value.
        final String headerString = urlConnection.getHeaderFields().toString();
        NetdiskLog.debug("PCSDownloadTransmitter", "getHeaderFields = " + headerString.toLowerCase());
        // 判断Header中是否有"X-BS-REQUEST-ID"
        if (!headerString.toLowerCase().contains("x-bs-request-id")) {
            NetdiskLog.debug("PCSDownloadTransmitter", "checkIsContainPCSServerTag false");
            // 非pcs服务器
            throw new StopRequestException();
        }
    }

    /**
     * 网络是否允许
     */
    @Override
    protected boolean isNetworkAllowed() {
        // A true result from initStateHandler() always makes this return false; otherwise the
        // result is taken from the Wi-Fi capability check.
        boolean isSoftFolderDownload = ((DownloadTask) task).initStateHandler();
        return !isSoftFolderDownload && NetworkUtils.isWifiUnavailableWithCapability(NetDiskApplication.instance);
    }


    @Override
    protected boolean isWaitingForWifi() {
        boolean isSoftFolderDownload = ((DownloadTask) task).initStateHandler();
        return !isSoftFolderDownload && TransferTask.sSuppressNotify;
    }

    @Override
    protected boolean isCellularBlocked() {
        // Forms the reverse pair with isWaitingForWifi: both read sSuppressNotify, but this one
        // requires initStateHandler() to return true.
        boolean isSoftFolderDownload = ((DownloadTask) task).initStateHandler();
        return isSoftFolderDownload && TransferTask.sSuppressNotify;
    }

    @Override
    protected void resumeOrRestart() {
        boolean isSoftFolderDownload = ((DownloadTask) task).initStateHandler();
        if(!isSoftFolderDownload){
            super.resumeOrRestart();
        }else{
            task.updateState(task.getErrorState());
        }

    }
}
