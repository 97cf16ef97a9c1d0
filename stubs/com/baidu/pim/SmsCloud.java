/* Stand-in for the Baidu SMS cloud SDK (com.baidu.pim), which can't be had here: the server side
 * of the message backup, as JSON sent by HTTP POST through the project's
 * HttpClientHttpProcessor. */
package com.baidu.pim;

import android.content.ContentValues;

import com.baidu.netdisk.util.ApiUrls;
import com.baidu.pim.smsmms.net.impl.HttpClientHttpProcessor;
import com.baidu.pim.smsmms.net.impl.NetTask;
import com.baidu.pim.smsmms.net.impl.NetTaskResponse;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Talks to the message store of the cloud: POST {PCS host}/rest/2.0/pcs/sms?method=NAME with a
 * JSON body and the Cookie BDUSS=..., answered by JSON with "error_code" (0 for success) and
 * "error_msg". Methods:
 * <ul>
 * <li>backup {"uid", "device", "device_alias", "messages":[message...]} -&gt; {"error_code":0,
 * "success":stored count}; the server keeps each message once per device.</li>
 * <li>devices {"uid"} -&gt; {"error_code":0, "devices":[{"device", "device_alias",
 * "sms_total"}...]}</li>
 * <li>list {"uid", "device" (left out for all devices), "start", "limit"} -&gt;
 * {"error_code":0, "total":count, "messages":[message...]}, oldest first.</li>
 * </ul>
 * A message is {"address", "body", "date" (ms), "type" (1 received, 2 sent), "read" (0/1)}.
 */
class SmsCloud {

    /**
     * The request did not go through (no network, server not reachable).
     */
    static final int ERROR_NETWORK = 39304;

    /**
     * The reply could not be read as JSON.
     */
    static final int ERROR_BAD_REPLY = 39306;

    static final int CANCELED = 39303;

    private final String bduss;

    private final String uid;

    private volatile NetTask current;

    SmsCloud(String bduss, String uid) {
        this.bduss = bduss;
        this.uid = uid;
    }

    /**
     * The outcome of one request: errorCode 0 with the reply in json, or the error.
     */
    static class Reply {
        int errorCode;
        String errorMsg;
        JSONObject json;
    }

    /**
     * Sends the body (with the uid added) to the method and waits for the reply.
     */
    Reply post(String method, JSONObject body) {
        Reply reply = new Reply();
        try {
            body.put("uid", uid);
        } catch (JSONException e) {
            reply.errorCode = ERROR_BAD_REPLY;
            reply.errorMsg = e.toString();
            return reply;
        }
        JsonTask task = new JsonTask(ApiUrls.getPcsHost() + "/rest/2.0/pcs/sms?method=" + method,
                bduss, body.toString());
        current = task;
        NetTaskResponse response = new HttpClientHttpProcessor(true).exectNetTask(task, null);
        current = null;
        if (response.getErrorCode() != 0) {
            reply.errorCode = response.getErrorCode() == CANCELED ? CANCELED : ERROR_NETWORK;
            reply.errorMsg = response.getErrorMsg();
            return reply;
        }
        try {
            reply.json = new JSONObject(response.getBody() == null ? "" : response.getBody());
            reply.errorCode = reply.json.optInt("error_code", 0);
            reply.errorMsg = reply.json.optString("error_msg", null);
        } catch (JSONException e) {
            boolean httpOk = response.getHttpCode() >= 200 && response.getHttpCode() < 300;
            reply.errorCode = httpOk ? ERROR_BAD_REPLY : response.getHttpCode();
            reply.errorMsg = "bad reply: HTTP " + response.getHttpCode() + " " + response.getReasonPhrase();
            reply.json = null;
        }
        return reply;
    }

    /**
     * Cancels the request in flight, if any.
     */
    void cancel() {
        NetTask task = current;
        if (task != null) {
            task.cancel();
        }
    }

    static JSONArray toJson(List<ContentValues> messages) throws JSONException {
        JSONArray array = new JSONArray();
        for (ContentValues message : messages) {
            JSONObject json = new JSONObject();
            json.put("address", message.getAsString("address"));
            json.put("body", message.getAsString("body"));
            json.put("date", message.getAsLong("date"));
            json.put("type", message.getAsInteger("type"));
            json.put("read", message.getAsInteger("read"));
            array.put(json);
        }
        return array;
    }

    static ContentValues fromJson(JSONObject json) {
        ContentValues message = new ContentValues();
        message.put("address", json.isNull("address") ? null : json.optString("address"));
        message.put("body", json.isNull("body") ? null : json.optString("body"));
        message.put("date", json.optLong("date"));
        message.put("type", json.optInt("type", 1));
        message.put("read", json.optInt("read", 1));
        return message;
    }

    /**
     * One JSON POST.
     */
    static class JsonTask extends NetTask {
        private final String url;
        private final String bduss;
        private final String body;

        JsonTask(String url, String bduss, String body) {
            this.url = url;
            this.bduss = bduss;
            this.body = body;
        }

        @Override
        public void init() {
            addHeader("Content-Type", "application/json; charset=UTF-8");
            addHeader("Cookie", "BDUSS=" + bduss);
        }

        @Override
        public String getFullRequestURL() {
            return url;
        }

        @Override
        public HttpEntity getBodyEntity() {
            try {
                return new ByteArrayEntity(body.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
    }
}
