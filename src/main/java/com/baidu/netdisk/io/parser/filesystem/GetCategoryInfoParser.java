/*
 * Decodes a CategoryInfoResponse whose info field is keyed by numeric strings. Each CategoryInfo
 * takes its key as its id, and the map's values are returned. A null response raises JSONException
 * and a nonzero errno raises RemoteException. Checked exceptions leave parse undeclared through
 * sneakyThrow.
 */
package com.baidu.netdisk.io.parser.filesystem;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.CategoryInfo;
import com.baidu.netdisk.io.model.filesystem.CategoryInfoResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * 获取分类信息 结果解析Parser
 */
public class GetCategoryInfoParser implements
        IApiResultParseable<Collection<CategoryInfo>> {

    private static final String TAG = "GetCategoryInfoParser";
    
    @Override
    public Collection<CategoryInfo> parse(HttpResponse httpResponse) {
        try {
            CategoryInfoResponse categoryInfoResponse;
            try {
                Reader reader = new InputStreamReader(httpResponse.getEntity()
                        .getContent(), "UTF-8");
                // Gson returns null for an empty body instead of throwing, which the null check
                // below reports.
                categoryInfoResponse = new Gson().fromJson(reader, CategoryInfoResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            NetdiskLog.info(TAG, "categoryInfoResponse:" + categoryInfoResponse);
            if (categoryInfoResponse == null) {
                throw new JSONException("GetCategoryInfoParser JsonParser is null.");
            }
            if (categoryInfoResponse.errno != 0) {
                throw new RemoteException(categoryInfoResponse.errno, null);
            }
            // Keys must parse as integers, and a non-numeric key throws NumberFormatException,
            // which propagates as is. Example: key "3" sets that entry's id to 3.
            for(String key : categoryInfoResponse.info.keySet()) {
                categoryInfoResponse.info.get(key).id = Integer.parseInt(key);
            }
            // values() is a view of the same map, so the returned objects carry the ids set in the
            // loop above.
            return categoryInfoResponse.info.values();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
