/*
 * Checks the reply to a cancel-task request. The body is read fully into a UTF-8 string and mapped
 * with Gson onto CancelRestTaskResponse, which is returned when errorCode is 0. Malformed JSON, a
 * null mapping and a nonzero errorCode each surface as an exception. Checked exceptions are
 * rethrown undeclared through sneakyThrow, so parse has no throws clause.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.CancelRestTaskResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class CancelRestTaskParser implements IApiResultParseable<CancelRestTaskResponse> {

    private static final String TAG = "CancelTaskRestParser";

    @Override
    public CancelRestTaskResponse parse(HttpResponse apiResult) {
        CancelRestTaskResponse cancelTaskRestResponse;
        String entityString;
        try {
            entityString = EntityUtils.toString(apiResult.getEntity(), "UTF-8");

            try {
                final Gson gson = new Gson();
                cancelTaskRestResponse = gson.fromJson(entityString, CancelRestTaskResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }

            NetdiskLog.i(TAG, "CancelTaskRestResponse:" + cancelTaskRestResponse);

            // An empty body maps to null in Gson, so this is where an empty reply turns into a
            // JSONException.
            if (cancelTaskRestResponse == null) {
                throw new JSONException("CancelTaskRestParser JsonParser is null.");
            }
            if (cancelTaskRestResponse.errorCode != 0) {
                // Only the numeric code is carried; the message argument is null, so any server
                // text in the response is dropped here.
                throw new RemoteException(cancelTaskRestResponse.errorCode, null);
            }


            return cancelTaskRestResponse;

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Throws the same throwable object unchanged. The generic cast is never checked, which is
        // how a checked exception escapes a method that does not declare it.
        throw (T) throwable;
    }
}
