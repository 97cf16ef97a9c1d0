/*
 * Reads the whole response body as a UTF-8 string and maps it with Gson onto AddRestTaskResponse,
 * which is returned only when its errorCode is 0. Gson syntax and I/O failures become
 * JSONException and IOException. A null result becomes JSONException, and a nonzero code becomes
 * RemoteException. Every failure leaves parse through sneakyThrow, so callers receive checked
 * exceptions that the signature does not declare.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.AddRestTaskResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class AddRestTaskParser implements IApiResultParseable<AddRestTaskResponse> {

    private static final String TAG = "AddTaskRestParser";

    @Override
    public AddRestTaskResponse parse(HttpResponse apiResult) {

        AddRestTaskResponse addTaskRestResponse;

        try {
            String entityString = EntityUtils.toString(apiResult.getEntity(), "UTF-8");

            try {
                final Gson gson = new Gson();
                addTaskRestResponse = gson.fromJson(entityString, AddRestTaskResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }

            NetdiskLog.i(TAG, "addTaskRestResponse:" + addTaskRestResponse);

            // Gson yields null for an empty body, so an empty reply is reported as a parse error
            // rather than returned as null.
            if (addTaskRestResponse == null) {
                throw new JSONException("AddTaskRestParser JsonParser is null.");
            }
            if (addTaskRestResponse.errorCode != 0) {
                throw new RemoteException(addTaskRestResponse.errorCode, null);
            }

            return addTaskRestResponse;

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) throwable;
    }
}
