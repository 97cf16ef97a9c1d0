/*
 * Reads the directory property response as UTF-8 text, logs it and decodes it with Gson into a
 * DirectoryPropertyResponse, then returns its property value. A syntax error becomes JSONException
 * and a null result also raises JSONException. A nonzero errno raises RemoteException, and every
 * checked exception leaves parse undeclared through sneakyThrow.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.DirectoryPropertyResponse;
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
 * 获取目录性质 结果解析Parser
 */
public class GetDirectoryPropertyParser implements IApiResultParseable<Integer> {

    private static final String TAG = "GetDirectoryPropertyParser";

    @Override
    public Integer parse(HttpResponse httpResponse) {
        try {
            // The entity can be read only once, so parse the logged text
            String test = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            NetdiskLog.info(TAG, test);

            DirectoryPropertyResponse directoryPropertyResponse;
            try {
                directoryPropertyResponse = new Gson().fromJson(test, DirectoryPropertyResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            NetdiskLog.info(TAG, "directoryPropertyResponse" + directoryPropertyResponse);
            // Gson yields null for an empty body, which is reported here instead of failing later.
            if (directoryPropertyResponse == null) {
                throw new JSONException("GetDirectoryPropertyParser JsonParser is null.");
            }
            if (directoryPropertyResponse.errno != 0) {
                throw new RemoteException(directoryPropertyResponse.errno, null);
            }
            // Reached only when errno is 0. The value is passed through unchanged.
            return directoryPropertyResponse.property;
        } catch (Throwable t) {
            // sneakyThrow never returns; the throw only satisfies the compiler.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
