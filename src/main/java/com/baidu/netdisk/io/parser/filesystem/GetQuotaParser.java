/*
 * Maps the response body straight from its UTF-8 stream into a Quota with Gson, then checks the
 * server's error number. Gson failures become JSONException or IOException, and an empty result
 * becomes a JSONException. A nonzero errno is thrown as a RemoteException carrying that code, so a
 * returned Quota always has errno 0.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.Quota;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class GetQuotaParser implements IApiResultParseable<Quota> {

    private static final String TAG = "GetQuotaParser";

    @Override
    public Quota parse(HttpResponse response) throws JSONException, IOException, RemoteException {
        Quota quota = null;
        try {
            Gson gson = new Gson();
            // The body is streamed into Gson rather than held as a string, so only the mapped
            // object, not the raw text, can be logged.
            quota = gson.fromJson(new InputStreamReader(response.getEntity().getContent(), "UTF-8"), Quota.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        }
        if (quota == null) {
            throw new JSONException("GetQuotaParser JsonParser is null.");
        }
        NetdiskLog.info(TAG, "quota:" + quota);
        // The error number is checked only after logging, so failed replies still appear in the
        // log.
        if (quota.errno != 0) {
            throw new RemoteException(quota.errno, null);
        }
        return quota;
    }

}
