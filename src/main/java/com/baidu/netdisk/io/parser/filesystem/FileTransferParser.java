/*
 * Decodes a ManageResponse with Gson and returns all of its info entries, failed and successful
 * alike, so the caller reads each entry's errno itself. A null response raises JSONException. A
 * top-level errno raises RemoteException only when no info array came back, and every checked
 * exception leaves parse undeclared through sneakyThrow.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.InfoResponse;
import com.baidu.netdisk.io.model.filesystem.ManageResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class FileTransferParser implements
        IApiResultParseable<List<InfoResponse>> {

    private static final String TAG = "FileTransferParser";

    @Override
    public List<InfoResponse> parse(HttpResponse httpResponse) {
        try {
            ManageResponse response;
            try {
                Reader reader = new InputStreamReader(httpResponse.getEntity()
                        .getContent(), "UTF-8");
                response = new Gson().fromJson(reader, ManageResponse.class);
                NetdiskLog.debug(TAG, "transferfile result=" + response);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            NetdiskLog.debug(TAG, TAG + ":" + response);
            if (response == null) {
                throw new JSONException("FileTransferParser JsonParser is null.");
            }

            // Both conditions must hold, so a nonzero errno that comes with an info array still
            // returns the per-entry results.
            if (response.errno != 0 && response.info == null) {
                throw new RemoteException(response.errno, null);
            }

            // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
            // remove entries.
            return Arrays.asList(response.info);
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw only tells the compiler the catch block ends
            // here.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
