/*
 * Builds a LogConfig from a JSON body using org.json rather than Gson. The body is read as trimmed
 * UTF-8 text and parsed before the status code is checked, so a non-JSON body throws JSONException
 * even for a non-200 reply. With a 200 reply, the optional fields of the "config" object are
 * copied and request_id is required at top level. Any other status returns null.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.model.filesystem.LogConfig;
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

public class LogConfigParser implements IApiResultParseable<LogConfig> {
    public static final String TAG = "LogConfig";

    @Override
    public LogConfig parse(HttpResponse response) throws JSONException, IOException {
        // Delegates to the private helper, which does all the reading and mapping.
        return paserResponse(response);
    }

    private LogConfig paserResponse(HttpResponse response) throws JSONException, IOException {
        LogConfig responseEntity = new LogConfig();
        String stringJson = "";

        try {
            // EntityUtils throws ParseException when a header such as the content type cannot be
            // parsed; it is reported to callers as a JSONException.
            stringJson = EntityUtils.toString(response.getEntity(), HTTP.UTF_8).trim();
            NetdiskLog.info(TAG, "response:" + stringJson);
        } catch (ParseException e) {
            NetdiskLog.error(TAG, "ParseException:" + e.toString(), e);
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        }
        // An empty or malformed body makes the JSONObject constructor throw JSONException here,
        // before the status is known.
        JSONObject jsonPhoto = new JSONObject(stringJson);
        int stausCode = response.getStatusLine().getStatusCode();
        if (stausCode != 200) {
            responseEntity = null;
        } else {
            JSONObject jsonConfig = null;
            // Each config key is optional; a missing key leaves the matching LogConfig field at
            // its default.
            if (jsonPhoto.has("config")) {
                jsonConfig = jsonPhoto.getJSONObject("config");
                if (jsonConfig != null) {
                    if (jsonConfig.has("start_time")) {
                        // The server value is scaled by 1000 before storing, so a start_time of 90
                        // becomes 90000.
                        responseEntity.startTime = jsonConfig.getLong("start_time") * 1000;
                    }

                    if (jsonConfig.has("log_duration")) {
                        responseEntity.logDuration = jsonConfig.getLong("log_duration") * 1000;
                    }

                    if (jsonConfig.has("device_id")) {
                        responseEntity.deviceId = jsonConfig.getString("device_id");
                    }

                    if (jsonConfig.has("interval")) {
                        // Scaled by 1000 like start_time and log_duration, so an interval of 60 is
                        // stored as 60000.
                        responseEntity.interval = jsonConfig.getLong("interval") * 1000;
                    }

                    if (jsonConfig.has("user_id")) {
                        responseEntity.userId = jsonConfig.getString("user_id");
                    }

                    if (jsonConfig.has("log_level")) {
                        // getInt throws JSONException when log_level is present but cannot be read
                        // as a number.
                        responseEntity.logLevel = jsonConfig.getInt("log_level");
                    }
                }
            }
            // Unlike the config fields, request_id is mandatory; if it is missing or not an
            // integer, JSONException is thrown instead of returning a partial LogConfig.
            responseEntity.requestId = jsonPhoto.getInt("request_id");
            NetdiskLog.info(TAG, "responseEntity::" + responseEntity);
        }
        return responseEntity;
    }
}
