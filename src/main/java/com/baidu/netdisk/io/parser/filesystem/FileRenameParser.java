/*
 * Decodes a rename result into a ManageResponse and returns null, as Void requires, only when the
 * first info entry has errno 0. A null response, or an info array that is missing or empty, raises
 * JSONException. A nonzero first errno raises RemoteException carrying that code.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.ManageResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * 文件管理（rename） 结果解析Parser
 */
public class FileRenameParser implements IApiResultParseable<Void> {

    private static final String TAG = "FileMoveParser";
    

    @Override
    public Void parse(HttpResponse httpResponse) {
        try {
            ManageResponse response;
            try {
                Reader reader = new InputStreamReader(httpResponse.getEntity()
                        .getContent(), "UTF-8");
                response = new Gson().fromJson(reader, ManageResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            // The length check keeps the info[0] reads below from indexing an empty array.
            if (response == null || response.info == null || response.info.length <= 0) {
                throw new JSONException("result.info is null");
            }
            NetdiskLog.debug(TAG, "FileRenameParser:" + response);
            // Only the first entry decides the outcome. Example: info[0].errno of -9 surfaces as
            // RemoteException(-9, null), and later entries are never inspected.
            if (response.info[0].errno != 0) {
                throw new RemoteException(response.info[0].errno, null);
            }
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast performs no run-time check, so the exception propagates unchanged.
        throw (T) thrown;
    }

}
