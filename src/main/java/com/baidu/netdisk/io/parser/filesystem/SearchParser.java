/*
 * Turns a search reply into database write operations. The body is streamed through a UTF-8 reader
 * into Gson, and the result is checked for null and errno. Each file entry that has a positive id
 * and a non-empty path becomes one file operation, built by FileSystemProviderHelper for the
 * account given to the constructor. The operations come back in response order, for the caller to
 * apply. Every failure, including checked ones, is rethrown unchanged through sneakyThrow.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.content.ContentProviderOperation;
import android.text.TextUtils;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetDirectoryFileListResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class SearchParser implements IApiResultParseable<ArrayList<ContentProviderOperation>> {

    private static final String TAG = "SearchParser";

    /**
     * Account credential handed to FileSystemProviderHelper, which builds every operation for that
     * account.
     */
    private String mBduss;

    public SearchParser(String bduss) {
        mBduss = bduss;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(HttpResponse response) {
        try {
            GetDirectoryFileListResponse getDirectoryFileListResponse;
            try {
                Gson gson = new Gson();
                // Parses straight from the content stream without building a string first, so the
                // raw body is not logged here.
                InputStreamReader isReader = new InputStreamReader(response.getEntity().getContent(), HTTP.UTF_8);
                getDirectoryFileListResponse = gson.fromJson(isReader, GetDirectoryFileListResponse.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            if (getDirectoryFileListResponse == null) {
                throw new JSONException(TAG + " JsonParser is null.");
            }
            if (getDirectoryFileListResponse.errno != 0) {
                throw new RemoteException(getDirectoryFileListResponse.errno, null);
            }
            // The capacity is the number of returned entries, an upper bound, since invalid
            // entries are skipped below.
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>(
                    getDirectoryFileListResponse.list.length);
            FileSystemProviderHelper providerHelper = new FileSystemProviderHelper(mBduss);
            for (File file : getDirectoryFileListResponse.list) {
                // 代表数据有问题，不走入库操作
                if (file.id <= 0 || TextUtils.isEmpty(file.path)) {
                    NetdiskLog.w(TAG, "parse fid or path is invalid");
                    continue;
                }
                String parent = PathUtils.getParentPath(file.path);
                // The id is stored as a string, and the directory flag comes from
                // PathUtils.toDirFlag rather than the raw isDir value.
                operations.add(providerHelper.buildFileOperation(file.path, file.filename,
                        PathUtils.toDirFlag(file.isDir), file.s3Handle,
                        file.category, file.property, String.valueOf(file.id), file.serverCTime,
                        file.serverMTime, file.localCTime, file.localMTime,
                        file.md5, file.size, parent));
            }
            return operations;
        } catch (Throwable t) {
            // The try also encloses the loop, so errors while building operations leave through
            // this same rethrow.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
