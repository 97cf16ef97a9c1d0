/*
 * Turns an HTTP response body into a GetDirectoryFileListResponse by reading the entity stream as
 * UTF-8 JSON with Gson. Gson syntax errors become JSONException, Gson I/O errors become
 * IOException, an empty result becomes JSONException and a non-zero errno becomes RemoteException.
 * Each of these is then rethrown unchecked through sneakyThrow, so parse can return an Object
 * without declaring checked exceptions.
 */
package com.baidu.xcloud.netdisk;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.GetDirectoryFileListResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * 搜索建议结果的解析器
 *
 */
public class SearchSuggestionParser implements IApiResultParseable {

    @Override
    public Object parse(HttpResponse res) {
        return parseFileList(res);
    }

    public GetDirectoryFileListResponse parseFileList(HttpResponse res) {
        try {
            Gson gson = new Gson();
            GetDirectoryFileListResponse response;
            try {
                InputStream in = res.getEntity().getContent();
                response = gson.fromJson(new InputStreamReader(in, "UTF-8"), GetDirectoryFileListResponse.class);

            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }

            // Gson yields null when the stream holds no JSON value, for example an empty body.
            if (response == null) {
                throw new JSONException("SearchSuggestionParser JsonParser is null.");
            }
            // Only errno 0 counts as success; any other code is handed to RemoteException with no
            // message.
            if (response.errno != 0) {
                throw new RemoteException(response.errno, null);
            }

            return response;
        } catch (Throwable t) {
            // Catches everything, including the exceptions thrown just above, and rethrows it
            // without wrapping.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased at runtime, so the original exception object propagates
        // unchanged; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(t)".
        throw (T) t;
    }
}
