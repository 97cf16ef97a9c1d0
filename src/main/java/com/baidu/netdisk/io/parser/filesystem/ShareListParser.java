/*
 * Gets the list of shared files from an HTTP response. The whole body is read as UTF-8 text,
 * logged, and mapped by Gson onto a response object. Gson failures are turned into JSONException
 * or IOException, and a null result or non-zero errno raises an error. On success the response's
 * list is returned directly, and sneakyThrow carries every throwable out without a throws
 * declaration.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetShareListResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ShareListParser implements IApiResultParseable<List<File>> {

    private static final String TAG = "ShareListParser";

    @Override
    public List<File> parse(HttpResponse response) {
        GetShareListResponse shareListResponse;
        try {
            Gson gson = new Gson();
            HttpEntity entity = response.getEntity();
            String json = EntityUtils.toString(entity, HTTP.UTF_8);
            // The raw body is logged before parsing, so a malformed reply can still be seen in the
            // log.
            NetdiskLog.d(TAG, "ShareListParser:" + json);
            try {
                shareListResponse = gson.fromJson(json, GetShareListResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            NetdiskLog.d(TAG, "ShareListParser:" + shareListResponse);
            // Treats a null parse result as malformed JSON instead of passing null on.
            if (shareListResponse == null) {
                throw new JSONException(TAG + " JsonParser is null.");
            }
            // Only errno 0 lets the list through; other codes end up in a RemoteException.
            if (shareListResponse.errno != 0) {
                throw new RemoteException(shareListResponse.errno, null);
            }
        } catch (Throwable t) {
            // The throw form tells the compiler this path ends, so shareListResponse is assigned
            // at the return.
            throw sneakyThrow(t);
        }
        return shareListResponse.list;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so checked exceptions leave here without being wrapped.
        throw (T) thrown;
    }

}
