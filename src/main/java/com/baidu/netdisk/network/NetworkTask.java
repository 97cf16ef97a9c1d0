/*
 * Runs one BaseRequest in the background and reports start, progress and result to a TaskListener
 * on the UI thread. doInBackground refuses to send without a bduss value, and adds it as a Cookie
 * header under BDUSS auth. It sends the request through a fresh HttpTransport and parses the bytes
 * with NetworkResponse.fromBytes. A failure in sending or parsing becomes an error response from
 * createErrorResponse, so the listener always gets a response object. Tasks compare by priority,
 * so sorting puts higher priorities first.
 */
package com.baidu.netdisk.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.account.AccountUtils.AuthType;
import com.baidu.netdisk.network.request.BaseRequest;
import com.baidu.netdisk.util.NetdiskLog;

public class NetworkTask extends AsyncTask<BaseRequest, TransferProgress, NetworkResponse>
        implements Comparable<NetworkTask> {

    /**
     * Cleared on cancel, so a cancelled task reports nothing further.
     */
    protected TaskListener listener;

    /**
     * Must be set before execute; an empty value makes doInBackground return an error response
     * without sending.
     */
    public String bduss;

    /**
     * Read by comparePriority; larger values sort first.
     */
    protected long priority;

    public BaseRequest request;

    @Override
    protected NetworkResponse doInBackground(BaseRequest... params) {

        request = params[0];
        NetworkResponse response = null;

        // Checked before any header or transport work, so no request goes out without this value.
        if (TextUtils.isEmpty(bduss)) {
            NetdiskLog.error("token_debug", "bduss is null while send httprequest");
            return NetworkResponse.createErrorResponse(request);
        }

        // the session token itself is kept out of the log
        NetdiskLog.info("HttpTask", "BDUSS" + " (length " + bduss.length() + ")");
        NetdiskLog.info("HttpTask", "comm"
                + (TextUtils.isEmpty(AccountUtils.getInstance().getBduss()) ? " empty" : " set"));

        if (AuthType.BDUSS == AccountUtils.authType) {
            // Only under BDUSS auth; other auth types get no Cookie header from here.
            request.addHeader("Cookie", "BDUSS=" + bduss);
        }
        // A new transport for each task, so no client or in-flight request is shared between
        // tasks.
        HttpTransport httpTransport = new HttpTransport();

        if (request != null) {
            try {
                long startTime = System.currentTimeMillis();
                byte[] bytes = httpTransport.execute(request);
                long endTime = System.currentTimeMillis();

                NetdiskLog.info("HttpTask", "-------sendHttpRequest-------cost time --"
                        + (endTime - startTime));
                response = NetworkResponse.fromBytes(bytes, request);
                NetdiskLog.info("HttpTask", "response=" + bytes.toString());
                NetdiskLog.info("HttpTask", "receive data size: " + bytes.length);
            } catch (Exception e) {
                NetdiskLog.warn("HttpTask", "", e);
                NetdiskLog.error("HttpTask",
                        "doInBackground, parse http responce error:" + e.getMessage());
            }
        }

        // response stays null when sending or parsing threw.
        if (response != null) {
            return response;
        } else {
            NetdiskLog.error("HttpTask", "HTTPtask failed");
            return NetworkResponse.createErrorResponse(request);
        }

    }

    @Override
    protected void onPreExecute() {

        if (listener != null) {
            listener.taskStarted(this);
        }
    }

    @Override
    protected void onPostExecute(NetworkResponse response) {
        notifyCompleted(response);
    }

    @Override
    protected void onProgressUpdate(TransferProgress... progress) {
        notifyProgress(progress);
    }

    protected void notifyCompleted(NetworkResponse response) {

        if (listener != null) {
            NetdiskLog.info("HttpTask", "mlistenner  taskCompleted *************************");
            listener.taskCompleted(this, response);
        }
    }

    protected void notifyProgress(TransferProgress... progress) {

        if (listener != null) {
            NetdiskLog.info("HttpTask", "mlistenner  taskCompleted *************************");
            // Only the first progress value is passed on.
            listener.taskProgress(this, progress[0]);
        }
    }

    @Override
    protected void onCancelled() {

        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public int compareTo(NetworkTask another) {
        return comparePriority(another);
    }

    /**
     * Reversed order: for example, priority 5 against 3 gives -1, so 5 sorts ahead. A null other
     * task also gives -1, putting this task first.
     */
    public int comparePriority(NetworkTask another) {
        if (another != null) {
            long anotherPriority = another.getPriority();
            if (priority > anotherPriority) {
                return -1;
            } else if (priority == anotherPriority) {
                return 0;
            } else {
                return 1;
            }
        }
        return -1;
    }

    public long getPriority() {
        return priority;
    }

}
