/*
 * Reads a ManageResponse from the UTF-8 JSON body with Gson and returns only the info entries
 * whose errno is nonzero. An empty list therefore means no entry reported an error. Gson errors
 * become JSONException or IOException, and a null response or null info array becomes
 * JSONException. sneakyThrow lets these checked exceptions leave parse without being declared.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.model.filesystem.InfoResponse;
import com.baidu.netdisk.io.model.filesystem.ManageResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class FileMoveParser implements
        IApiResultParseable<List<InfoResponse>> {

    private static final String TAG = "FileMoveParser";

    @Override
    public ArrayList<InfoResponse> parse(HttpResponse httpResponse) {
        try {
            ManageResponse response;
            try {
                Reader reader = new InputStreamReader(httpResponse.getEntity()
                        .getContent(), "UTF-8");
                // Gson returns null instead of throwing when the body is empty, so the null checks
                // below are needed.
                response = new Gson().fromJson(reader, ManageResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            if (response == null) {
                throw new JSONException("FileMoveParser JsonParser is null.");
            }
            if (response.info == null) {
                throw new JSONException("FileMoveParser JsonParser is null.");
            }
            ArrayList<InfoResponse> errorList = new ArrayList<InfoResponse>();
            // Example: entries with errno 0, -8 and 0 give a one-element list holding the -8
            // entry.
            for(InfoResponse info : response.info) {
                if(info.errno != 0) 
                {
                    errorList.add(info);
                    NetdiskLog.debug(TAG, TAG + " info:" + info);
                }
            }
            return errorList;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time and the caught exception
        // keeps its original type.
        throw (T) thrown;
    }
}
