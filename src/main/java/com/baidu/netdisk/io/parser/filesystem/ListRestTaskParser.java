/*
 * Reads the whole body as UTF-8 text, logs it, and maps it to ListRestTaskResponse with Gson. Gson
 * syntax and I/O failures become JSONException and IOException, and a null result is a
 * JSONException. A nonzero errorCode is thrown as a RemoteException with that code, so callers get
 * a response only when errorCode is 0.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.ListRestTaskResponse;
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

public class ListRestTaskParser implements IApiResultParseable<ListRestTaskResponse> {

    private static final String TAG = "ListTaskRestParser";

    @Override
    public ListRestTaskResponse parse(HttpResponse response) throws JSONException, IOException, RemoteException {
        ListRestTaskResponse taskResponse = null;
        try {
            String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            NetdiskLog.info(TAG, "result=" + result);
            Gson gson = new Gson();
            taskResponse = gson.fromJson(result, ListRestTaskResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        }
        // Logged before the null check, so an empty body shows up in the log as "null" before the
        // exception is thrown.
        NetdiskLog.info(TAG, "ListTaskRestResponse:" + taskResponse);
        if (taskResponse == null) {
            throw new JSONException("ListTaskRestParser JsonParser is null.");
        }
        // Any nonzero code, positive or negative, is treated as a server-side failure and carried
        // in the RemoteException.
        if (taskResponse.errorCode != 0) {
            throw new RemoteException(taskResponse.errorCode, null);
        }

        return taskResponse;
    }

}
