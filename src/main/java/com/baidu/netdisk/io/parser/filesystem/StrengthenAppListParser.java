/*
 * Turns a list of recommended apps into database write operations. The body is read as UTF-8 text,
 * logged, parsed by Gson, and checked for null and errno. The result starts with one clear
 * operation, followed by one app operation per entry in response order. Each app's installed state
 * is checked on the device, counted for statistics when installed, and stored as 1 or 0. All
 * operations are built by FileSystemProviderHelper for the account passed to the constructor, and
 * errors are rethrown undeclared through sneakyThrow.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.content.ContentProviderOperation;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.StrengthenAppInfo;
import com.baidu.netdisk.io.model.filesystem.StrengthenAppListResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.AppLauncher;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class StrengthenAppListParser implements IApiResultParseable<ArrayList<ContentProviderOperation>> {

    private static final String TAG = "StrengthenAppListParser";

    /**
     * Account credential passed to FileSystemProviderHelper when the operations are built.
     */
    private String mBduss;

    public StrengthenAppListParser(String bduss) {
        mBduss = bduss;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(HttpResponse response) {
        // This is initialised to null but always assigned or left by an exception before it is
        // read.
        StrengthenAppListResponse strengthenAppListResponse = null;
        try {
            Gson gson = new Gson();
            String content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            // Logs the full reply at info level before parsing, so it appears even if Gson then
            // fails.
            NetdiskLog.i(TAG, "content :" + content);
            try {
                strengthenAppListResponse = gson.fromJson(content, StrengthenAppListResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            NetdiskLog.d(TAG, "StrengthenAppListResponse:" + strengthenAppListResponse);
            if (strengthenAppListResponse == null) {
                throw new JSONException(TAG + " JsonParser is null.");
            }
            if (strengthenAppListResponse.errno != 0) {
                throw new RemoteException(strengthenAppListResponse.errno, null);
            }
            FileSystemProviderHelper providerHelper = new FileSystemProviderHelper(mBduss);
            ArrayList<ContentProviderOperation> arrayList = new ArrayList<ContentProviderOperation>();
            // The clear operation sits at index 0, ahead of every app operation, so a batch
            // applied in list order runs it first. With an empty app list the result holds only
            // this one operation.
            arrayList.add(providerHelper.buildStrengthenAppClearOperation());
            for (StrengthenAppInfo info : strengthenAppListResponse.list) {
                // The installed state is looked up at parse time, not taken from the server reply.
                boolean isInstalled = AppLauncher.isPackageInstalled(info.packageName);
                if (isInstalled) {
                    // Only installed apps are counted, keyed by their package name under the
                    // strengthen_app_added field.
                    NetdiskStatisticsLogForMutilFields.getInstance().updateCount("strengthen_app_added",
                            info.packageName);
                }
                // The boolean installed state is stored as an int: 1 when installed, 0 otherwise.
                // For example, three apps give four operations in total, the clear operation plus
                // three app operations.
                arrayList.add(providerHelper.buildStrengthenAppOperation(info.appId, info.title, info.desc,
                        info.content, info.downloadUrl, info.iconUrl, info.packageName, info.isRecommend,
                        info.isNew, info.type, info.size, info.originalUrl, isInstalled ? 1 : 0));
            }
            return arrayList;
        } catch (Throwable t) {
            // The try also covers the loop, so failures from the installed-package lookup or the
            // statistics call leave through here too.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
