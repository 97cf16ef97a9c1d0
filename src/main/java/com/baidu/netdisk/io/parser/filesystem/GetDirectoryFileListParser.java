/*
 * Parses one directory listing and turns each valid file into content-provider operations, applied
 * in batches of BATCH_APPLY_COUNT files plus a final flush. When isNotForceRefresh is true, each
 * file becomes a plain insert. Otherwise isFileExist chooses between an update and an insert, and
 * a sync operation follows for every file. A nonzero errno becomes RemoteException and provider
 * failures become JSONException. The return value is the number of entries the server listed.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.GetDirectoryFileListResponse;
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
 * 获取文件列表 结果解析Parser
 */
public class GetDirectoryFileListParser implements IApiResultParseable<Integer> {

    private static final String TAG = "GetDirectoryFileListParser";

    /**
     * Counts files, not operations. In force-refresh mode each file adds two operations, so a full
     * batch holds 80.
     */
    private static final int BATCH_APPLY_COUNT = 40;

    private ContentResolver mContentResolver;

    private String mBduss;

    /**
     * true selects the insert-only path in parse. false enables the existence check and the extra
     * sync operation.
     */
    private boolean isNotForceRefresh;

    /**
     * 获取文件列表，带参构造函数
     */
    public GetDirectoryFileListParser(ContentResolver contentResolver, String bduss, boolean isNotForceRefresh) {
        mContentResolver = contentResolver;
        mBduss = bduss;
        this.isNotForceRefresh = isNotForceRefresh;
    }

    @Override
    public Integer parse(HttpResponse httpResponse) {
        try {
            String responseStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            // Starts as null because the generic catch below can leave it unassigned.
            GetDirectoryFileListResponse response = null;
            try {
                response = new Gson().fromJson(responseStr,
                        GetDirectoryFileListResponse.class);
            } catch (JsonSyntaxException e) {
                // Same loose fallback: optInt gives 0 for a missing errno, so only a nonzero code
                // becomes RemoteException.
                JSONObject json = new JSONObject(responseStr);
                int errno = json.optInt("errno");
                if (errno != 0) {
                    throw new RemoteException(errno, null);
                }
                throw new JSONException(e.getMessage());
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            } catch (Exception e) {
                // Any other exception from Gson is only printed. response stays null, so the check
                // below reports it as JSONException.
                e.printStackTrace();
            }
            if (response == null) {
                throw new JSONException("GetDirectoryFileListParser JsonParser is null.");
            }
            if (response.errno != 0) {
                throw new RemoteException(response.errno, null);
            }
            ArrayList<ContentProviderOperation> batch = new ArrayList<>(BATCH_APPLY_COUNT);
            FileSystemProviderHelper fileSystemProviderHelper = new FileSystemProviderHelper(mBduss);
            int i = 0;
            for (File file : response.list) {
                // Invalid entries are not counted in i and do not move the flush point.
                if (file.id <= 0 || TextUtils.isEmpty(file.path)) {
                    NetdiskLog.debug(TAG, "parse fid or path is invalid");
                    continue;
                }
                // Computed once per file and shared by every operation built for that file.
                String parentPath = PathUtils.getParentPath(file.path);
                String fid = String.valueOf(file.id);

                if (isNotForceRefresh) {
                    batch.add(fileSystemProviderHelper.buildInsertOperation(file.path, file.filename,
                            PathUtils.convertDirFlag(file.isDir), file.s3Handle, file.category, file.property,
                            fid, file.serverCTime, file.serverMTime, file.localCTime,
                            file.localMTime, file.md5, file.size, parentPath, false));
                } else {
                    boolean isNeedUpdateProps;
                    try {
                        // A true result leads to an update operation and false to an insert. An
                        // IllegalStateException aborts the whole parse as JSONException, after any
                        // earlier batches have already been applied.
                        isNeedUpdateProps = fileSystemProviderHelper.isFileExist(NetDiskApplication.getInstance(),
                                file.path, file.serverMTime);
                    } catch (IllegalStateException e) {
                        NetdiskLog.error(TAG, "isFileExist", e);
                        throw new JSONException(e.getMessage());
                    }
                    if (isNeedUpdateProps) {
                        batch.add(fileSystemProviderHelper.buildUpdateOperation(file.path, file.filename,
                                PathUtils.convertDirFlag(file.isDir), file.s3Handle, file.category,
                                file.property, fid, file.serverCTime, file.serverMTime,
                                file.localCTime, file.localMTime, file.md5, file.size, parentPath));
                    } else {
                        batch.add(fileSystemProviderHelper.buildInsertOperation(file.path, file.filename,
                                PathUtils.convertDirFlag(file.isDir), file.s3Handle, file.category,
                                file.property, fid, file.serverCTime, file.serverMTime,
                                file.localCTime, file.localMTime, file.md5, file.size, parentPath, false));
                    }
                    // Added right after the same file's insert or update, and before any flush, so
                    // both operations always land in the same batch in that order.
                    batch.add(fileSystemProviderHelper.buildSyncOperation(file.path, fid, parentPath));
                }
                ++i;
                // Example with force refresh: after the 40th valid file the batch holds 80
                // operations and is applied.
                if (i % BATCH_APPLY_COUNT == 0) {
                    NetdiskLog.debug(TAG, "flush batch.size(): " + batch.size() + " and i:" + i);
                    flush(batch);
                }
                NetdiskLog.debug(TAG, "file:" + file);
            }
            // Applies the remainder. The list is empty here when the valid count is a multiple of
            // 40.
            flush(batch);
            // Counts every listed entry, including skipped ones.
            return response.list.length;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Applies the pending operations and clears the list only after success, so the list is
     * reused. Either failure type is logged and rethrown as JSONException.
     */
    private void flush(ArrayList<ContentProviderOperation> batch) {
        try {
            try {
                mContentResolver.applyBatch(FileSystemContract.CONTENT_AUTHORITY, batch);
                batch.clear();
            } catch (android.os.RemoteException e) {
                NetdiskLog.error(TAG, "flush", e);
                throw new JSONException(e.getMessage());
            } catch (OperationApplicationException e) {
                NetdiskLog.error(TAG, "flush", e);
                throw new JSONException(e.getMessage());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast does no run-time check, so the caught exception propagates with its own
        // type.
        throw (T) thrown;
    }

}
