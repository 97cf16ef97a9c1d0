/*
 * Converts an HTTP response into a list of resource entries. The whole body is read as UTF-8 text,
 * Gson maps it onto a response object, and the list inside it is returned. Gson errors become
 * JSONException or IOException, and a null result or non-zero errno raises an error. Every
 * throwable leaves through sneakyThrow, so parse declares no checked exceptions.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.ResourceInfo;
import com.baidu.netdisk.io.model.filesystem.ResourceResponse;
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

public class ResourceParser implements IApiResultParseable<List<ResourceInfo>> {

    private static final String TAG = "ResourceParser";

    @Override
    public List<ResourceInfo> parse(HttpResponse response) {
        ResourceResponse resourceResponse;
        try {
            Gson gson = new Gson();
            HttpEntity entity = response.getEntity();
            // Buffers the whole body in memory and consumes the entity content, so the response
            // cannot be read a second time.
            String json = EntityUtils.toString(entity, HTTP.UTF_8);
            try {
                resourceResponse = gson.fromJson(json, ResourceResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            NetdiskLog.d(TAG, "resourceResponse:" + resourceResponse);
            if (resourceResponse == null) {
                throw new JSONException(TAG + " JsonParser is null.");
            }
            // An errno of 0 means success; any other value reaches the caller as a RemoteException
            // carrying that code.
            if (resourceResponse.errno != 0) {
                throw new RemoteException(resourceResponse.errno, null);
            }
        } catch (Throwable t) {
            // This is written as a throw so the compiler sees the path end, which lets
            // resourceResponse count as assigned at the return.
            throw sneakyThrow(t);
        }
        return resourceResponse.list;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so checked
        // exceptions pass through unwrapped; this never returns normally.
        throw (T) thrown;
    }

}
