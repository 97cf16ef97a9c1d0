/*
 * Validates the reply to a task-creation request and returns no data. The body is streamed as
 * UTF-8 into Gson as CreateTaskResponse, and only its errno is examined. Zero yields null;
 * anything else raises RemoteException. Malformed or empty bodies become JSONException or
 * IOException, rethrown undeclared through sneakyThrow.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.CreateTaskResponse;
import com.baidu.netdisk.io.model.filesystem.Response;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class CreateTaskParser implements IApiResultParseable<Void> {

    private static final String TAG = "CreateTaskParser";

    @Override
    public Void parse(HttpResponse apiResult) {
        // Held as the Response supertype because only the errno field is read after parsing.
        Response createTaskResponse;
        InputStreamReader reader = null;

        try {
            reader = new InputStreamReader(apiResult.getEntity().getContent(), "UTF-8");

            try {
                final Gson gson = new Gson();
                createTaskResponse = gson.fromJson(reader, CreateTaskResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }

            NetdiskLog.i(TAG, "CreateTaskParser:" + createTaskResponse);

            // Gson returns null for an empty stream, which this turns into a JSONException.
            if (createTaskResponse == null) {
                throw new JSONException("CreateTaskParser JsonParser is null.");
            }
            if (createTaskResponse.errno != 0) {
                throw new RemoteException(createTaskResponse.errno, null);
            }

            // Success carries no payload. Callers learn the outcome only from whether an exception
            // was thrown.
            return null;

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Rethrows the throwable as is. The cast to T is erased, so no ClassCastException occurs
        // for checked types.
        throw (T) throwable;
    }
}
