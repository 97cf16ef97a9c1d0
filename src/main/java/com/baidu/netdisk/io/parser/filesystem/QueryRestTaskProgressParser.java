/*
 * Reads the whole body as UTF-8 text, logs it, and maps it to QueryRestTaskProgressResponse with
 * Gson. Gson syntax and I/O failures become JSONException and IOException, and a null mapping
 * becomes a JSONException. A nonzero errorCode is thrown as a RemoteException with that code.
 * Callers thus receive a progress response only when the server reported errorCode 0.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskProgressResponse;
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

public class QueryRestTaskProgressParser implements IApiResultParseable<QueryRestTaskProgressResponse> {

    private static final String TAG = "QueryTaskRestProgressParser";

    @Override
    public QueryRestTaskProgressResponse parse(HttpResponse response) throws JSONException, IOException, RemoteException {
        QueryRestTaskProgressResponse taskResponse = null;
        try {
            String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            // The raw text is logged before mapping, so it is recorded even when Gson then rejects
            // it.
            NetdiskLog.info(TAG, "content=" + result);
            
            Gson gson = new Gson();
            taskResponse = gson.fromJson(result, QueryRestTaskProgressResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        }
        // Logged before the null check, so an empty body appears as "null" just before the
        // JSONException.
        NetdiskLog.info(TAG, "QueryTaskRestResponse:" + taskResponse);
        if (taskResponse == null) {
            throw new JSONException("QueryTaskRestProgressParser JsonParser is null.");
        }

        // The error code is read only after the null check has ruled out a null response; any
        // nonzero value is passed on unchanged in the RemoteException.
        if (taskResponse.errorCode != 0) {

            throw new RemoteException(taskResponse.errorCode, null);

        }
        return taskResponse;
    }

}
