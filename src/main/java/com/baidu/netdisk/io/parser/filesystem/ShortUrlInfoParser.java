/*
 * Parses a short-URL lookup reply. The body is read as UTF-8 text and logged, then Gson maps it
 * onto a ShortUrlInfoResponse. Once the object is not null and its errno is 0, it is returned
 * whole rather than one of its fields. Gson failures map to JSONException or IOException, and
 * sneakyThrow carries every error out without a throws clause.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.ShortUrlInfoResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ShortUrlInfoParser implements IApiResultParseable<ShortUrlInfoResponse> {

    private static final String TAG = "ShareListParser";

    @Override
    public ShortUrlInfoResponse parse(HttpResponse response) {
        ShortUrlInfoResponse infoResponse;
        try {
            Gson gson = new Gson();
            HttpEntity entity = response.getEntity();
            String json = EntityUtils.toString(entity, HTTP.UTF_8);
            NetdiskLog.d(TAG, "ShareListParser:" + json);
            try {
                infoResponse = gson.fromJson(json, ShortUrlInfoResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            } catch (JsonParseException e) {
                throw new JSONException(e.getMessage());
            }
            NetdiskLog.d(TAG, "ShareListParser:" + infoResponse);
            // Gson can return null, for example for an empty body, and this is reported as
            // malformed JSON.
            if (infoResponse == null) {
                throw new JSONException(TAG + " JsonParser is null.");
            }
            // A non-zero errno becomes a RemoteException, even though the parsed object itself
            // would be returned otherwise.
            if (infoResponse.errno != 0) {
                throw new RemoteException(infoResponse.errno, null);
            }
        } catch (Throwable t) {
            // The throw keyword ends this path, so infoResponse is known to be assigned at the
            // return.
            throw sneakyThrow(t);
        }
        return infoResponse;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T becomes RuntimeException at the call site and the cast is erased, so checked
        // exceptions escape unwrapped.
        throw (T) thrown;
    }

}
