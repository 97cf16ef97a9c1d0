/*
 * Applies one page of an incremental file-list sync to the local file-system provider. It returns
 * the response's cursor and has_more values as a Pair. The UTF-8 body is mapped by Gson onto
 * DiffResponse. Each valid entry becomes a delete or a file-record operation, queued in a batch
 * that flush applies through mContentResolver every 20 valid entries and once more at the end.
 * When the server asks for a reset and FileDiffOperator reports an earlier successful diff, a
 * clear operation is queued before any entry and the diff config is re-initialized. Checked
 * exceptions leave undeclared through sneakyThrow.
 */
package com.baidu.netdisk.io.parser.filesystem;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.netdisk.account.AccountErrorCode;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.filesystem.DiffResponse;
import com.baidu.netdisk.io.model.filesystem.File;
import com.baidu.netdisk.io.model.filesystem.FileDiffOperator;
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
import java.util.Collection;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增量文件API接口返回结果解析
 */
public class DiffParser implements IApiResultParseable<Pair<String, Boolean>> {

    private static final String TAG = "DiffParser";

    /**
     * Used only by flush, which applies batches under FileSystemContract.CONTENT_AUTHORITY.
     */
    private ContentResolver mContentResolver;

    private String mBduss;

    /**
     * Number of valid entries per applied batch, and the initial capacity of the batch list.
     */
    private static final int BATCH_APPLY_COUNT = 20;

    public DiffParser(ContentResolver contentResolver, String bduss) {
        mContentResolver = contentResolver;
        mBduss = bduss;
    }

    @Override
    public Pair<String, Boolean> parse(HttpResponse apiResult) {

        DiffResponse diff;
        try {
            String diffString = EntityUtils.toString(apiResult.getEntity(), "UTF-8");
            NetdiskLog.i(TAG, diffString);
            try {
                Gson gson = new Gson();
                diff = gson.fromJson(diffString, DiffResponse.class);
            } catch (JsonSyntaxException e) {
                // On a Gson syntax failure the raw body is read again as plain JSON to recover
                // errno. A missing errno reads as 0. If the body is not JSON at all, this
                // constructor throws JSONException.
                JSONObject jsonObject = new JSONObject(diffString);
                int errno = jsonObject.optInt("errno");
                // errno 0 means the request succeeded but the body shape was unexpected, so it is
                // reported as a parse error. Any other errno ends in RemoteException below.
                if (errno == 0) {
                    // 请求正常，解析错误
                    throw new JSONException(e.getMessage());
                } else if (errno == AccountErrorCode.ERROR_BDUSS_INVALID) {
                    String ourBduss = AccountUtils.getInstance().getBduss();
                    if (!TextUtils.isEmpty(ourBduss)) {
                        NetdiskLog.e(TAG, "bduss is invaldate");
                    }
                }
                NetdiskLog.i(TAG, "errno:" + errno);
                throw new RemoteException(errno, null);
            } catch (JsonIOException e) {
                throw new IOException(e.getMessage());
            }

            if (diff == null) {
                throw new JSONException("DiffParser JsonParser is null.");
            }

            if (diff.errno != 0) {
                throw new RemoteException(diff.errno, null);
            }

            NetdiskLog.i(TAG, "diff.entries:" + diff.entries);

            final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(
                    BATCH_APPLY_COUNT);

            FileSystemProviderHelper helper = new FileSystemProviderHelper(mBduss);

            Collection<File> files = diff.entries.values();

            boolean hasDiffSuccessful = FileDiffOperator.isSuccessful();
            NetdiskLog.i(TAG, "hasDiffSuccessful:" + hasDiffSuccessful);
            // A reset is honored only after a prior successful diff. Inserting at index 0 puts the
            // clear first in the batch, so it runs before any entry of this page.
            if (diff.reset && hasDiffSuccessful) {
                batch.add(0, helper.buildClearOperation());
                FileDiffOperator.initDiffConfig();
                NetdiskLog.i(TAG, "reset");
            }
            NetdiskLog.i(TAG, "files.size():" + files.size());
            // Counts only valid entries, so skipped entries never trigger a flush.
            int i = 0;
            for (File file : files) {
                if (file.id > 0 && !TextUtils.isEmpty(file.path)) {
                    // A nonzero isDelete removes the local record by path. Otherwise a full record
                    // is written, with its parent derived from the path.
                    if (file.isDelete != 0) {
                        batch.add(helper.buildDeleteOperation(file.path));

                        NetdiskLog.i(TAG, "deletedFile :" + file.path);
                    } else {
                        batch.add(helper.buildFileRecord(file.path, file.filename,
                                PathUtils.isDirectory(file.isDir), file.s3Handle,
                                file.category, file.property, String.valueOf(file.id),
                                file.serverCTime, file.serverMTime,
                                file.localCTime, file.localMTime,
                                file.md5, file.size, PathUtils.getParentPath(file.path), false));

                    }

                    // For example, 45 valid entries flush at 20 and at 40, and the final flush
                    // writes the last 5. With a reset, the first batch holds 21 operations.
                    if ((++i % BATCH_APPLY_COUNT) == 0) {
                        // flush batch to file system provider every 20 files
                        NetdiskLog.i(TAG, "flush batch.size(): " + batch.size() + " and i:" + i);
                        flush(batch);
                    }


                    NetdiskLog.i(TAG, "file:" + file);
                } else {
                    NetdiskLog.i(TAG, "parse fid or path is invalid");
                }
            }
            // if the batch list is not empty, then flush the rest of operations into file system provider
            flush(batch);

            // The cursor is returned only after every batch has been applied. If a flush fails,
            // batches applied earlier stay in the provider and no cursor is returned.
            return new Pair<String, Boolean>(diff.cursor, diff.has_more);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Applies the queued operations in one applyBatch call and clears the list only after it
     * succeeds. That keeps the running batch small and makes the final call a no-op when nothing
     * is left. Provider failures are logged and rethrown as JSONException through sneakyThrow,
     * leaving the batch uncleared.
     */
    private void flush(ArrayList<ContentProviderOperation> batch) {
        try {
            if (!batch.isEmpty()) {
                try {
                    mContentResolver.applyBatch(FileSystemContract.CONTENT_AUTHORITY, batch);
                    batch.clear();
                } catch (android.os.RemoteException e) {
                    NetdiskLog.d(TAG, "flush", e);
                    throw new JSONException(e.getMessage());
                } catch (OperationApplicationException e) {
                    NetdiskLog.d(TAG, "flush", e);
                    throw new JSONException(e.getMessage());
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Throws the given throwable itself. The erased cast lets checked exceptions pass through
        // methods with no throws clause.
        throw (T) throwable;
    }
}
