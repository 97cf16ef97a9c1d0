/*
 * Extracts the request_id from a log-upload reply and returns it boxed as an Integer. The body is
 * read as trimmed UTF-8 and parsed into a JSONObject first, so malformed text throws JSONException
 * for any status. A non-200 status returns 0, and a 200 reply without an integer request_id throws
 * JSONException. A result of 0 therefore means either a non-200 status or a server-sent request_id
 * of 0.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.JsonIOException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadParser implements IApiResultParseable<Integer> {
    public static final String TAG = "LogUpload";
    private static final String REQUEST_ID = "request_id";
    private static final String TIMESTAMP = "timestamp";

    @Override
    public Integer parse(HttpResponse response) throws JSONException, IOException {
        // The int result is autoboxed, so this method never returns null.
        return paserResponse(response);
    }

    private int paserResponse(HttpResponse response) throws JSONException, IOException {
        int requestId = 0;
        String stringJson = "";

        try {
            // A ParseException from reading the entity is logged and reported as a JSONException.
            stringJson = EntityUtils.toString(response.getEntity(), HTTP.UTF_8).trim();
            NetdiskLog.info(TAG, "response:" + stringJson);
        } catch (ParseException e) {
            NetdiskLog.error(TAG, "ParseException:" + e.toString(), e);
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        }
        JSONObject jsonPhoto = new JSONObject(stringJson);
        int stausCode = response.getStatusLine().getStatusCode();
        NetdiskLog.warn("LOGUploadParser", "statusCode :" + stausCode);
        // Any status other than exactly 200, including other 2xx codes, yields 0 without looking
        // at the body's fields.
        if (stausCode != 200) {
            requestId = 0;
        } else {
            requestId = jsonPhoto.getInt(REQUEST_ID);
            NetdiskLog.info(TAG, "responseEntity::" + requestId);
        }
        return requestId;
    }
}
