/*
 * Checks the reply to a delete-task request. The whole UTF-8 body is read, logged, and mapped with
 * Gson onto RestResponse. An errorCode of 0 returns true, and false is never returned. A nonzero
 * code raises RemoteException carrying both the code and the server's errorMsg. Other failures
 * become JSONException or IOException, rethrown undeclared through sneakyThrow.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.RestResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class DeleteRestTaskParser implements IApiResultParseable<Boolean> {

    private static final String TAG = "DeleteRestTaskParser";

    @Override
    public Boolean parse(HttpResponse apiResult) {

        RestResponse restResponse;
        try {
            String stringEntity = EntityUtils.toString(apiResult.getEntity(), "UTF-8");
            // The raw body is logged before parsing, so even replies Gson cannot read appear in
            // the log.
            NetdiskLog.i(TAG, stringEntity);
            try {
                Gson gson = new Gson();
                restResponse = gson.fromJson(stringEntity, RestResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }

            if (restResponse == null) {
                throw new JSONException("DeleteRestTaskParser JsonParser is null.");
            }
            if (restResponse.errorCode != 0) {
                // The server's errorMsg travels with the code, so callers can show or log the
                // server's own reason.
                throw new RemoteException(restResponse.errorCode, restResponse.errorMsg);
            }
            return true;

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Rethrows the original throwable. The generic cast hides its checked type from the
        // compiler.
        throw (T) throwable;
    }
}
