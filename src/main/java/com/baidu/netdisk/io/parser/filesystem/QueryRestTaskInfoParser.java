/*
 * Reads the whole body as UTF-8 text and maps it to QueryRestTaskListResponse with Gson. Gson
 * syntax and I/O failures become JSONException and IOException, and a null result becomes a
 * JSONException. A nonzero errorCode is thrown as a RemoteException with that code. A returned
 * response therefore always has errorCode 0.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskListResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class QueryRestTaskInfoParser implements IApiResultParseable<QueryRestTaskListResponse> {

    private static final String TAG = "QueryTaskRestInfoParser";

    @Override
    public QueryRestTaskListResponse parse(HttpResponse response) throws JSONException, IOException, RemoteException {
        QueryRestTaskListResponse taskResponse = null;
        try {
            // The raw body is not logged here; only the mapped object is logged below, so fields
            // Gson does not map are not visible in the log.
            String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            Gson gson = new Gson();
            taskResponse = gson.fromJson(result, QueryRestTaskListResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        }
        // Logged before the null check, so an empty body appears in the log as "null".
        NetdiskLog.info(TAG, "QueryTaskRestResponse:" + taskResponse);
        if (taskResponse == null) {
            throw new JSONException("QueryTaskRestInfoParser JsonParser is null.");
        }

        // The error code is checked only after the null check, since reading it from a null
        // response would throw NullPointerException.
        if (taskResponse.errorCode != 0) {

            throw new RemoteException(taskResponse.errorCode, null);

        }
        return taskResponse;
    }

}
