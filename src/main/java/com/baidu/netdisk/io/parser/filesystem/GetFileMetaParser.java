/*
 * Turns an HTTP response body into a GetMetaResponse by reading the whole entity as UTF-8 text,
 * logging it, and mapping it with Gson. Gson syntax and I/O failures are rethrown as the
 * JSONException or IOException that IApiResultParseable callers already handle. A result without
 * its info field is also rejected, so callers only receive an object whose info is set.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.model.filesystem.GetMetaResponse;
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

public class GetFileMetaParser implements IApiResultParseable<GetMetaResponse>{
    
    private static final String TAG = "GetFileMetaParser";

    @Override
    public GetMetaResponse parse(HttpResponse response) throws JSONException, IOException {

        GetMetaResponse filemetas = null;
        try {
            // Reading the entity into a string first lets the raw text be logged before mapping;
            // the entity content is consumed here and cannot be read again.
            String content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            NetdiskLog.info(TAG, "GetMetaResponse content=" + content);
            
            Gson gson = new Gson();
            filemetas = gson.fromJson(content, GetMetaResponse.class);
            NetdiskLog.info(TAG, "filemetas=" + filemetas);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        } catch (JsonIOException e) {
            throw new IOException(e.getMessage());
        }
        // Gson gives null for an empty body, so an empty response and one lacking "info" both end
        // in the same JSONException.
        if (filemetas == null || filemetas.info == null) {
            throw new JSONException("GetFileMetaParser JsonParser is null.");
        }

        return filemetas;
    }

}
