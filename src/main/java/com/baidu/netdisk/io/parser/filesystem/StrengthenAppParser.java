/*
 * Turns a single app entry from an HTTP response into one database write operation. The body is
 * streamed through a UTF-8 reader into Gson and mapped straight onto StrengthenAppInfo, which
 * carries its own errno. A null result or non-zero errno raises an error. An appId of 0 yields
 * null instead of an operation. Otherwise the app's installed state is checked on the device, and
 * FileSystemProviderHelper builds the operation for the account given to the constructor.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.content.ContentProviderOperation;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.StrengthenAppInfo;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.AppLauncher;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class StrengthenAppParser implements IApiResultParseable<ContentProviderOperation> {

    private static final String TAG = "StrengthenAppParser";

    /**
     * Account credential handed to FileSystemProviderHelper when the operation is built.
     */
    private String mBduss;

    public StrengthenAppParser(String bduss) {
        mBduss = bduss;
    }

    @Override
    public ContentProviderOperation parse(HttpResponse response) {
        StrengthenAppInfo info;
        try {
            Gson gson = new Gson();
            InputStreamReader isReader = new InputStreamReader(response.getEntity().getContent(), HTTP.UTF_8);
            try {
                info = gson.fromJson(isReader, StrengthenAppInfo.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            // The null check comes before the log and errno read, so a missing object never
            // reaches the field access.
            if (info == null) {
                throw new JSONException(TAG + " JsonParser is null.");
            }
            NetdiskLog.d(TAG, "StrengthenAppListResponse:" + info);
            if (info.errno != 0) {
                throw new RemoteException(info.errno, null);
            }
            // An appId of 0 means no app was returned. Callers must therefore handle a null
            // operation as well as an exception.
            if (info.appId == 0) {
                return null;
            }
            // The installed state is queried on the device and passed as 1 or 0.
            boolean isInstalled = AppLauncher.isPackageInstalled(info.packageName);
            FileSystemProviderHelper providerHelper = new FileSystemProviderHelper(mBduss);
            return providerHelper.buildStrengthenAppOperation(info.appId, info.title, info.desc, info.content,
                    info.downloadUrl, info.iconUrl, info.packageName, info.isRecommend, info.isNew, info.type,
                    info.size, info.originalUrl, isInstalled ? 1 : 0);
        } catch (Throwable t) {
            // Both returns are inside the try, so any failure, checked or not, is rethrown here
            // unchanged.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
