/*
 * Turns a response into a LogStamp holding the server's request_id and timestamp. The body is read
 * as trimmed UTF-8 and parsed into a JSONObject before the status is checked, so malformed text
 * throws JSONException whatever the status. A non-200 status returns null. With 200, both keys
 * must be present as integers or JSONException is thrown.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.model.filesystem.LogStamp;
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

public class LogStampParser implements IApiResultParseable<LogStamp> {
    public static final String TAG = "LogStamp";
    private static final String REQUEST_ID = "request_id";
    private static final String TIMESTAMP = "timestamp";

    @Override
    public LogStamp parse(HttpResponse response) throws JSONException, IOException {
        return paserResponse(response);
    }

    private LogStamp paserResponse(HttpResponse response) throws JSONException, IOException {
        LogStamp responseEntity = new LogStamp();
        String stringJson = "";

        try {
            // A ParseException from reading the entity is logged and surfaces to callers as a
            // JSONException.
            stringJson = EntityUtils.toString(response.getEntity(), HTTP.UTF_8).trim();
            NetdiskLog.info(TAG, "response:" + stringJson);
        } catch (ParseException e) {
            NetdiskLog.error(TAG, "ParseException:" + e.toString(), e);
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        }
        // An empty body gives the empty string here, which the JSONObject constructor rejects with
        // JSONException.
        JSONObject jsonPhoto = new JSONObject(stringJson);
        int stausCode = response.getStatusLine().getStatusCode();
        NetdiskLog.warn("good", "stausCode:::" + stausCode);
        if (stausCode != 200) {
            responseEntity = null;
        } else {
            // Both keys are required; if timestamp is missing, the exception is thrown after
            // requestId is set, and the partly filled object is never returned.
            responseEntity.requestId = jsonPhoto.getInt(REQUEST_ID);
            responseEntity.timestamp = jsonPhoto.getInt(TIMESTAMP);
            NetdiskLog.warn(TAG, "good responseEntity::" + responseEntity.timestamp);
        }
        return responseEntity;
    }
}
