/*
 * Reads one page of the album backup md5 list. It first checks errno, then copies the cursor and
 * has_more into a BackupMD5Bean, which the caller uses to ask for the next page. Each usable md5
 * goes into the bean and, when a resolver was given, is also queued as an insert into the
 * account's backup md5 table. Inserts are applied in groups of BATCH_APPLY_COUNT, plus one last
 * flush. A provider failure is reported as a JSONException.
 */
package com.baidu.netdisk.io.parser.backup;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;

import com.baidu.netdisk.backup.albumbackup.model.BackupMD5Bean;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.parser.IApiResultParseable;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one page of the album backup md5 list,
 * {"errno":0,"cursor":"...","has_more":false,"list":[{"md5":"...","path":"..."}]}, and stores the
 * md5s in the backup_md5list table of the account. A list entry may also be a plain md5 string.
 */
public class Md5ListParser implements IApiResultParseable<BackupMD5Bean> {
    private static final String TAG = "Md5ListParser";

    /** Rows are written in batches of this size. */
    private static final int BATCH_APPLY_COUNT = 100;

    private final ContentResolver mResolver;

    /**
     * Used to build the insert URI, so every row lands in this account's table.
     */
    private final String mBduss;

    public Md5ListParser(ContentResolver resolver, String bduss) {
        mResolver = resolver;
        mBduss = bduss;
    }

    @Override
    public BackupMD5Bean parse(HttpResponse response) throws JSONException, IOException, RemoteException {
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        JSONObject json = new JSONObject(body);
        // A missing errno counts as success.
        int errno = json.optInt("errno", 0);
        if (errno != 0) {
            throw new RemoteException(errno, json.optString("errmsg", null));
        }

        BackupMD5Bean bean = new BackupMD5Bean();
        bean.cursor = json.optString("cursor", null);
        // When has_more is absent it reads false, so the caller stops paging.
        bean.hasMore = json.optBoolean("has_more", false);

        JSONArray list = json.optJSONArray("list");
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>(BATCH_APPLY_COUNT);
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // An entry is either an object with md5 and an optional path, or a bare value
                // whose text is taken as the md5.
                Object item = list.opt(i);
                String md5;
                String path = null;
                if (item instanceof JSONObject) {
                    md5 = ((JSONObject) item).optString("md5", null);
                    path = ((JSONObject) item).optString("path", null);
                } else {
                    md5 = item == null ? null : item.toString();
                }
                // Entries without an md5, or with an empty one, are skipped: they go neither into
                // the bean nor into the table.
                if (md5 == null || md5.length() == 0) {
                    continue;
                }
                bean.md5List.add(md5);
                // With a null resolver only the bean is filled and the batch stays empty, so flush
                // returns before it touches the resolver.
                if (mResolver != null) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newInsert(FileSystemContract.BackupMd5.buildUri(mBduss))
                            .withValue(FileSystemContract.BackupMd5.MD5, md5);
                    if (path != null) {
                        builder.withValue(FileSystemContract.BackupMd5.SERVER_PATH, path);
                    }
                    batch.add(builder.build());
                    // For example, 250 md5s flush at 100 and at 200, and the final flush after the
                    // loop writes the remaining 50.
                    if (batch.size() >= BATCH_APPLY_COUNT) {
                        flush(batch);
                    }
                }
            }
        }
        // Writes the remainder. It does nothing when the batch is empty, as with an empty list or
        // a null resolver.
        flush(batch);
        NetdiskLog.debug(TAG, "md5 list:" + bean);
        return bean;
    }

    /**
     * Applies and clears the pending inserts; a provider failure fails the parse.
     */
    private void flush(ArrayList<ContentProviderOperation> batch) throws JSONException {
        if (batch.isEmpty()) {
            return;
        }
        try {
            mResolver.applyBatch(FileSystemContract.AUTHORITY, batch);
            // The batch is cleared only after a successful apply; on failure the exception leaves
            // the method first.
            batch.clear();
        } catch (android.os.RemoteException e) {
            // Wrapping both provider exceptions in JSONException keeps parse within its declared
            // exceptions. Batches already applied stay in the table.
            throw new JSONException(e.getMessage());
        } catch (OperationApplicationException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
