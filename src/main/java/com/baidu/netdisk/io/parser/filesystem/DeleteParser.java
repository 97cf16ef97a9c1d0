/*
 * Turns a batch delete reply into the list of paths that may be treated as gone. The body is
 * streamed as UTF-8 into Gson as ManageResponse, whose info entries each report one path and an
 * errno. Entries with success or not-found contribute their path; others are only logged. A null
 * response or a missing info list becomes a JSONException. Checked exceptions leave undeclared
 * through sneakyThrow.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.NetdiskErrorCode;
import com.baidu.netdisk.io.model.filesystem.InfoResponse;
import com.baidu.netdisk.io.model.filesystem.ManageResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * Implementing NetdiskErrorCode lets ERRNO_SUCCESS and ERRNO_FILE_NOT_EXIST be used unqualified
 * below.
 */
public class DeleteParser implements NetdiskErrorCode, IApiResultParseable<List<String>> {

    private static final String TAG = "DeleteParser";

    public DeleteParser() {
    }

    @Override
    public List<String> parse(HttpResponse apiResult) {

        InputStreamReader reader = null;
        ManageResponse manageResponse;

        try {
            // 获取请求结果流，并转化为gson需要的格式
            reader = new InputStreamReader(apiResult.getEntity().getContent(), "UTF-8");

            try {
                final Gson gson = new Gson();
                manageResponse = gson.fromJson(reader, ManageResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }

            /* 返回结果检错*/
            if (manageResponse == null) {
                throw new JSONException("DeleteParser JsonParser is null.");
            }
            // A reply without the per-file info array is treated as malformed, since no path could
            // be reported.
            if (manageResponse.info == null) {
                throw new JSONException("DeleteParser JsonParser is null.");
            }

            final List<String> result = new ArrayList<String>();
            for (InfoResponse infoResponse : manageResponse.info) {
                // A file already missing on the server counts as deleted, so its path is still
                // returned. Results keep the order of info. An empty info array gives an empty
                // list, and failed entries are simply left out.
                if (infoResponse.errno == ERRNO_SUCCESS
                        || infoResponse.errno == ERRNO_FILE_NOT_EXIST) {
                    result.add(infoResponse.path);
                } else {
                    NetdiskLog.i(TAG, "delete info:" + infoResponse);
                }
            }

            return result;

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Throws the caught throwable unchanged. The return type exists only so callers can write
        // "throw sneakyThrow(...)".
        throw (T) throwable;
    }
}
