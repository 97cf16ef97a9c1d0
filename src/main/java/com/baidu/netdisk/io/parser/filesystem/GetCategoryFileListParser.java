/*
 * Parses a category file listing and writes each valid file into the file-system content provider
 * as an insert operation. Operations are applied in batches of BATCH_APPLY_COUNT, with a final
 * flush for the remainder. A nonzero errno becomes RemoteException, whether Gson decodes the body
 * or a fallback org.json read runs after Gson rejects it. Provider failures in flush surface as
 * JSONException, and batches applied before a failure stay applied. The return value counts every
 * entry the server sent.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.text.TextUtils;

import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetCategoryFileListResponse;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分类文件列表Parser
 */
public class GetCategoryFileListParser implements IApiResultParseable<Integer> {

    private static final String TAG = "GetCategoryFileListParser";

    /**
     * Valid files per applyBatch call; it is also the initial capacity of the batch list.
     */
    private static final int BATCH_APPLY_COUNT = 20;

    /* content resolver */
    private ContentResolver mContentResolver;

    /**
     * Handed to FileSystemProviderHelper, which builds the operations; not otherwise read here.
     */
    private String mBduss;

    /**
     * 获取分类文件列表 带参构造函数
     */
    public GetCategoryFileListParser(ContentResolver contentResolver,
            String bduss) {
        mContentResolver = contentResolver;
        mBduss = bduss;
    }

    @Override
    public Integer parse(HttpResponse httpResponse) {
        try {
            // The body is held as a string so it can be parsed a second time with org.json if Gson
            // rejects it.
            String responseStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            GetCategoryFileListResponse response;
            try {
                response = new Gson().fromJson(responseStr,
                    GetCategoryFileListResponse.class);
            } catch (JsonSyntaxException e) {
                // An error body that does not fit the Gson model is read loosely. optInt gives 0
                // for a missing errno, so only a real nonzero code becomes RemoteException, and
                // anything else is reported as the original syntax error.
                JSONObject json = new JSONObject(responseStr);
                int errno = json.optInt("errno");
                if (errno != 0) {
                    throw new RemoteException(errno, null);
                }
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }
            if (response == null) {
                throw new JSONException("GetCategoryFileListParser JsonParser is null.");
            }
            if (response.errno != 0) {
                throw new RemoteException(response.errno, null);
            }
            // Example: 45 valid files flush after the 20th and 40th, and the final flush applies
            // the last 5.
            ArrayList<ContentProviderOperation> batch = new ArrayList<>(BATCH_APPLY_COUNT);
            FileSystemProviderHelper fileSystemProviderHelper = new FileSystemProviderHelper(mBduss);
            int i = 0;
            for (File file : response.info) {
                // Skipped entries do not advance i, so they do not count toward the flush
                // schedule.
                if (file.id <= 0 || TextUtils.isEmpty(file.path)) {
                    NetdiskLog.info(TAG, "parse fid or path is invalid");
                    continue;
                }
                batch.add(fileSystemProviderHelper.buildInsertOperation(file.path, file.filename,
                    PathUtils.convertDirFlag(file.isDir), file.s3Handle, file.category, file.property,
                    String.valueOf(file.id), file.serverCTime, file.serverMTime, file.localCTime,
                    file.localMTime, file.md5, file.size, PathUtils.getParentPath(file.path), false));
                ++i;
                if (i % BATCH_APPLY_COUNT == 0) {
                    NetdiskLog.info(TAG, "flush batch.size(): " + batch.size() + " and i:" + i);
                    flush(batch);
                }
                NetdiskLog.debug(TAG, "file:" + file);
            }
            // Applies the remainder. When the valid count is an exact multiple of 20, the list is
            // already empty here.
            flush(batch);
            // Counts every server entry, including skipped ones, not only the rows written.
            return response.info.length;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Applies the pending operations under the provider authority and clears the list only after
     * success, so the same list is reused for the next batch. Either failure type is logged and
     * rethrown as JSONException.
     */
    private void flush(ArrayList<ContentProviderOperation> batch) {
        try {
            try {
                mContentResolver.applyBatch(FileSystemContract.CONTENT_AUTHORITY, batch);
                batch.clear();
            } catch (android.os.RemoteException e) {
                NetdiskLog.error(TAG, "", e);
                throw new JSONException(e.getMessage());
            } catch (OperationApplicationException e) {
                NetdiskLog.error(TAG, "", e);
                throw new JSONException(e.getMessage());
            }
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
