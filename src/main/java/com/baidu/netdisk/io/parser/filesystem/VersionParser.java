/*
 * Reads a Version object from an HTTP response. The body is streamed through a UTF-8 reader into
 * Gson, and Gson failures are rethrown as JSONException or IOException. A null result or a
 * non-zero errno on the Version itself raises an error. Otherwise the parsed object is returned
 * whole, and sneakyThrow lets checked exceptions escape undeclared.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.Version;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class VersionParser implements IApiResultParseable<Version> {

    private static final String TAG = "VersionParser";

    @Override
    public Version parse(HttpResponse response) {
        Version version;
        try {
            Gson gson = new Gson();
            // Gson parses directly from the content stream; no string copy of the body is made.
            InputStreamReader isReader = new InputStreamReader(response.getEntity().getContent(), HTTP.UTF_8);
            try {
                version = gson.fromJson(isReader, Version.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            NetdiskLog.d(TAG, "version:" + version);
            // A null result, for example from an empty body, is reported as malformed JSON.
            if (version == null) {
                throw new JSONException(TAG + " JsonParser is null.");
            }
            // The errno lives on the Version object itself; any value but 0 raises a
            // RemoteException.
            if (version.errno != 0) {
                throw new RemoteException(version.errno, null);
            }
        } catch (Throwable t) {
            // The throw form ends this path, so version is definitely assigned at the return.
            throw sneakyThrow(t);
        }
        return version;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so the original throwable is rethrown without
        // wrapping.
        throw (T) thrown;
    }

}
