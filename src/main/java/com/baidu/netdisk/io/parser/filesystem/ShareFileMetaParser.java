/*
 * Fetches the metadata of one shared file. The body is read as UTF-8 text and logged, then Gson
 * maps it onto a response object. Gson errors become JSONException or IOException, and a null
 * result or non-zero errno raises an error. On success the response's info entry is returned, and
 * sneakyThrow lets checked exceptions escape without a throws clause.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetShareFileMetaResponse;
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

public class ShareFileMetaParser implements IApiResultParseable<File> {

    private static final String TAG = "ShareFileMetaParser";

    @Override
    public File parse(HttpResponse response) {
        GetShareFileMetaResponse fileMetaResponse;
        try {
            Gson gson = new Gson();
            HttpEntity entity = response.getEntity();
            String json = EntityUtils.toString(entity, HTTP.UTF_8);
            // Logs the raw reply before parsing, so it is visible even when Gson then rejects it.
            NetdiskLog.d(TAG, "ShareFileMetaParser:" + json);
            try {
                fileMetaResponse = gson.fromJson(json, GetShareFileMetaResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            NetdiskLog.d(TAG, "ShareFileMetaParser:" + fileMetaResponse);
            // A null parse result, for instance from an empty body, is reported as a JSON error
            // rather than returned.
            if (fileMetaResponse == null) {
                throw new JSONException(TAG + " JsonParser is null.");
            }
            // Non-zero errno means the server refused the request; the code travels in the
            // RemoteException.
            if (fileMetaResponse.errno != 0) {
                throw new RemoteException(fileMetaResponse.errno, null);
            }
        } catch (Throwable t) {
            // Written as a throw so the compiler treats fileMetaResponse as assigned at the
            // return.
            throw sneakyThrow(t);
        }
        return fileMetaResponse.info;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so any throwable is rethrown unchanged.
        throw (T) thrown;
    }

}
