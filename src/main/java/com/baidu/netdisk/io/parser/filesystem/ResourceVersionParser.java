/*
 * Reads the version value from an HTTP response. The body is read as UTF-8 text and Gson maps it
 * onto a response object, which is then checked. Gson errors are rethrown as JSONException or
 * IOException, and a null result or non-zero errno becomes an error. Otherwise the response's
 * version field is returned, and sneakyThrow lets checked exceptions escape undeclared.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.ResourceVersionResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ResourceVersionParser implements IApiResultParseable<Long> {

    private static final String TAG = "ResourceVersionParser";

    @Override
    public Long parse(HttpResponse response) {
        ResourceVersionResponse resourceVersionResponse;
        try {
            Gson gson = new Gson();
            HttpEntity entity = response.getEntity();
            // The entity is fully consumed here, so the body is only available as this string
            // afterward.
            String json = EntityUtils.toString(entity, HTTP.UTF_8);
            try {
                resourceVersionResponse = gson.fromJson(json, ResourceVersionResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            NetdiskLog.d(TAG, "ResourceVersion:" + resourceVersionResponse);
            // Gson can give null for an empty body, so this is treated as a malformed reply.
            if (resourceVersionResponse == null) {
                throw new JSONException(TAG + " JsonParser is null.");
            }
            // Only errno 0 counts as success; any other code aborts with a RemoteException.
            if (resourceVersionResponse.errno != 0) {
                throw new RemoteException(resourceVersionResponse.errno, null);
            }
        } catch (Throwable t) {
            // The throw keyword ends this path for the compiler, so resourceVersionResponse is
            // definitely assigned at the return below.
            throw sneakyThrow(t);
        }
        return resourceVersionResponse.version;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable is rethrown as is.
        throw (T) thrown;
    }

}
