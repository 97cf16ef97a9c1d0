/*
 * Downloads a task whose remotePath is a direct link, and refreshes that link when the server
 * reports it expired. buildUrl() adds the account token under access-token auth.
 * checkResponseCode() sets isDlinkExpired and aborts the request when the error body matches the
 * expiry case. handleFault() then skips the inherited retry rules, fetches a new link using the
 * share row stored for the task, saves it, and restarts with prepare() and transmit(). prepare()
 * clears the flag before each attempt, and onRemove() deletes the share row.
 */
package com.baidu.netdisk.task.transmit;

import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.FileSystemApi;
import com.baidu.netdisk.provider.resources.ShareResourceUris;
import com.baidu.netdisk.task.TaskDbHelper;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.ErrorMessageHelper;
import com.baidu.netdisk.util.NetdiskLog;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DlinkPCSDownloadTransmitter extends PcsDownloadTransmitter {

    /**
     * Set only by checkResponseCode and cleared by prepare(), so it describes the current attempt.
     */
    private boolean isDlinkExpired = false;

    public DlinkPCSDownloadTransmitter(TransferTask task) {
        super(task);
    }

    @Override
    public void prepare() {
        super.prepare();
        isDlinkExpired = false;
    }

    @Override
    protected URL buildUrl() {
        NetdiskLog.debug("DlinkPCSDownloadTransmitter", " getUrl() task.mRemoteUrl = " + task.remotePath);
        String url = task.remotePath;
        if(AccountUtils.AuthType.AccessToken == AccountUtils.authType){

            // A link without a query gets "?" and one with a query gets "&", so the token becomes
            // its own parameter; a link already ending in "?" gets nothing extra.
            if(url.indexOf("?") == -1){
                url += "?";
            }

            if(!url.endsWith("?") ){
                url += "&";
            }

            url += "access_token=" + AccountUtils.getInstance().getBduss();
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            // MalformedURLException leaves here unchecked, since buildUrl declares no checked
            // exception.
            throw sneakyThrow(e);
        }
    }

    @Override
    protected void checkResponseCode(HttpURLConnection URLConn) {
        try {
            int responseCode = URLConn.getResponseCode();
            // 200 and 206, the reply to a range request, go straight to the inherited check.
            if(responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL){
                NetdiskLog.debug("DlinkPCSDownloadTransmitter", "getResponseCode not 200");
                // The error body is read to test for the expiry case before the inherited check
                // sees the response.
                String results = ErrorMessageHelper.readStreamAsString(URLConn
                        .getErrorStream());
                // Only error code 31064 together with the text "expire time" sets the flag; other
                // errors go on to the inherited check.
                if(31064 == ErrorMessageHelper.parseErrorCode(results) && results.contains("expire time")){
                    NetdiskLog.debug("DlinkPCSDownloadTransmitter", "isDlinkExpireTime");
                    isDlinkExpired = true;
                    // Thrown inside the try, so the catch below rethrows it through sneakyThrow
                    // instead of swallowing it.
                    throw new StopRequestException();
                }
            }
            super.checkResponseCode(URLConn);
        } catch (Exception e) {
            // Every failure, including StopRequestException and those from the inherited check,
            // leaves unchecked and unwrapped.
            throw sneakyThrow(e);
        }

    }

    /**
     * 处理dlink过期时间问题
     */
    private void handleDlinkExpireTime(){

        NetdiskLog.debug("DlinkPCSDownloadTransmitter", "handleDlinkExpireTime");
        // The share row keyed by account and taskId holds the fields needed to request a new link.
        final Cursor cursor = NetDiskApplication.getInstance().getContentResolver().query(ShareResourceUris.buildTaskUri(AccountUtils.getInstance().getBduss(), task.taskId), null, null, null, null);
        String serverPath = null;
        String uk = null;
        String shareId = null;
        try{
            if(cursor != null && cursor.moveToFirst()){
                int index = cursor.getColumnIndex("server_path");
                serverPath = cursor.getString(index);
                index = cursor.getColumnIndex("uk");
                uk = cursor.getString(index);
                index = cursor.getColumnIndex("share_id");
                shareId = cursor.getString(index);
            }else{
                // Without a share row no new link can be requested, so the task ends in the error
                // state.
                task.updateState(task.getErrorState());
                NetdiskLog.debug("DlinkPCSDownloadTransmitter", "transmit handleFault handleDlinkExpireTime::cursor==null||!cursor.moveToFirst()");
                return;
            }
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        String newDlink = null;
        try {
            FileSystemApi api = new FileSystemApi(AccountUtils.getInstance().getBduss());
            newDlink = api.getDlink(serverPath, uk, shareId);
        } catch (Exception e) {
            task.updateState(task.getErrorState());
            NetdiskLog.error("DlinkPCSDownloadTransmitter", "transmit handleFault handleDlinkExpireTime::getDlink Exception", e);
            return;
        }
        if(TextUtils.isEmpty(newDlink)){
            task.updateState(task.getErrorState());
            NetdiskLog.debug("DlinkPCSDownloadTransmitter", "transmit handleFault handleDlinkExpireTime::TextUtils.isEmpty(dlink)");
            return;
        }
        // The new link is kept in memory even when the database update below fails, so the restart
        // still uses it.
        task.remotePath = newDlink;
        int updateCount = TaskDbHelper.updateRemoteUrl(task.taskId, newDlink);
        if(updateCount < 1){
            NetdiskLog.debug("DlinkPCSDownloadTransmitter", "transmit handleFault handleDlinkExpireTime::update task remoteUrl failed");
        }
        // prepare() clears isDlinkExpired and transmit() restarts; retry counters are not reset,
        // as start() is not called.
        prepare();
        transmit();
    }

    @Override
    protected void handleFault() {
        // An expired link bypasses the inherited retry and network rules, so it uses neither
        // retryCount nor signalRetryCount.
        if(isDlinkExpired){
            handleDlinkExpireTime();
            return;
        }
        super.handleFault();
    }

    @Override
    public void onRemove() {
        // The share row is deleted before the inherited removal runs.
        NetDiskApplication.getInstance().getContentResolver().delete(ShareResourceUris.buildTaskUri(AccountUtils.getInstance().getBduss(), task.taskId), null, null);
        super.onRemove();
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown as is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
