/*
 * Reads the result of a share request and returns it as a pair. The body is streamed through a
 * UTF-8 reader into Gson, and the result is checked for null and errno. Gson errors become
 * JSONException or IOException. On success the pair holds the link string first and the premis
 * flag second, and sneakyThrow carries all failures out undeclared.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.util.Pair;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.ShareResponse;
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

public class ShareParser implements IApiResultParseable<Pair<String, Boolean>> {

    private static final String TAG = "ShareParser";

    @Override
    public Pair<String, Boolean> parse(HttpResponse response) {
        ShareResponse shareResponse;
        try {
            Gson gson = new Gson();
            // Gson reads straight from the content stream, so no copy of the body is kept as a
            // string.
            InputStreamReader isReader = new InputStreamReader(response.getEntity().getContent(), HTTP.UTF_8);
            try {
                shareResponse = gson.fromJson(isReader, ShareResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            // Logged at warning level, unlike the other parsers, so this appears even where debug
            // output is filtered.
            NetdiskLog.w(TAG, "share:" + shareResponse);
            if (shareResponse == null) {
                throw new JSONException(TAG + " JsonParser is null.");
            }
            // Any errno other than 0 aborts with a RemoteException holding that code.
            if (shareResponse.errno != 0) {
                throw new RemoteException(shareResponse.errno, null);
            }
        } catch (Throwable t) {
            // As a throw statement this ends the path for the compiler, so shareResponse is
            // assigned when the pair is built.
            throw sneakyThrow(t);
        }
        return new Pair<String, Boolean>(shareResponse.link, shareResponse.premis);
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the caught throwable is rethrown as it is.
        throw (T) thrown;
    }

}
