/*
 * Reads the response body as UTF-8 text, logs it, decodes it with Gson into a GetDlinkResponse and
 * returns its dlink once errno is 0. JsonSyntaxException becomes JSONException and JsonIOException
 * becomes IOException. A null result raises JSONException and a nonzero errno raises
 * RemoteException with that code. All of these leave parse undeclared.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.GetDlinkResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 获取dlink Parser
 */
public class GetDlinkParser implements IApiResultParseable<String> {

    private static final String TAG = "GetDlinkParser";

    @Override
    public String parse(HttpResponse httpResponse) {
        try {
            GetDlinkResponse response;
            // Held as text so the raw body can be logged before Gson parses it.
            String responseStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            NetdiskLog.debug(TAG, "GetDlinkParser:" + responseStr);
            try {
                response = new Gson().fromJson(responseStr, GetDlinkResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            // Gson returns null for an empty body, so this check is needed.
            if (response == null) {
                throw new JSONException("GetDlinkParser JsonParser is null.");
            }
            if (response.errno != 0) {
                throw new RemoteException(response.errno, null);
            }
            NetdiskLog.debug(TAG, "GetDlinkParser:" + response);
            // Returned exactly as decoded.
            return response.dlink;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast performs no run-time check, so the original exception propagates.
        throw (T) thrown;
    }
}
