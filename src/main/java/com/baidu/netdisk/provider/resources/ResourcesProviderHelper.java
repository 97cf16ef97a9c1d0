/*
 * Wraps ContentResolver calls for one user's resource tables: hot resources, a resource list,
 * favorites, offline download tasks, task records and share records, each reached through a URI
 * built from the userId given to the constructor. The bulk writers build a list of
 * ContentProviderOperation objects, often a leading delete followed by one insert or update per
 * item, and send it to the provider in one applyBatch call under ResourcesContract.AUTHORITY. In
 * those batch methods RemoteException and OperationApplicationException are logged, and the
 * boolean-returning ones then report false. Offline rows share one field mapping in two forms,
 * ContentValues for single inserts and builder values for batched inserts and updates, and both
 * leave out fields holding their zero, -1 or empty marker.
 */
package com.baidu.netdisk.provider.resources;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.netdisk.io.model.filesystem.ResourceInfo;
import com.baidu.netdisk.io.model.filesystem.RestTaskInfo;
import com.baidu.netdisk.model.resources.FavoriteResource;
import com.baidu.netdisk.model.resources.OfflineResource;
import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;
import java.util.List;

/**
 * ContentProvider Operation应用
 */
public class ResourcesProviderHelper {
    /**
     * Set once by the constructor and passed to every URI helper call, so all reads and writes
     * made through one instance stay on that user's tables.
     */
    private String userId;

    public ResourcesProviderHelper(String userId) {
        this.userId = userId;
    }

    /**
     * Queues a single update with no selection, so every row reached by the sid URI gets its sid
     * column set to the literal text "empty"; failures are only logged and the caller is not told.
     */
    public void clearSid(Context context){
        //添加操作
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>(1);

        contentProviderOperations.add(
                ContentProviderOperation.newUpdate(ResourceSidUri.getUri(userId))
                        .withValue("sid", "empty")
                        .build());
        try {
            context.getContentResolver().applyBatch(ResourcesContract.AUTHORITY,
                    contentProviderOperations);
        } catch (RemoteException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        }
    }

    /**
     * 构造插入资源的Operation
     * @param description
     * @param logoUrl
     * @param sid
     * @param title
     * @param url
     * @return
     */
    private ContentProviderOperation.Builder buildInsertBuilder(Uri uri, String description,
            String logoUrl, String originalUrl, long sid, String title, String url) {
        // Returns the builder unbuilt so callers can add columns such as category before build();
        // sid is stored as decimal text, e.g. 42 becomes "42".
        return ContentProviderOperation.newInsert(uri)
                .withValue("description", description)
                .withValue("logo_url", logoUrl)
                .withValue("original_url", originalUrl)
                .withValue("sid", String.valueOf(sid))
                .withValue("title", title)
                .withValue("url", url);
    }

    /**
     * 构造插入资源的Operation
     * @param description
     * @param logoUrl
     * @param sid
     * @param title
     * @param url
     * @return
     */
    private ContentProviderOperation buildInsertOperation(String description,
                                                      String logoUrl, String originalUrl, long sid, String title, String url) {
        // Targets the hot resource URI, and unlike the favorites and list paths no category column
        // is added.
        ContentProviderOperation.Builder builder = buildInsertBuilder(HotResourceUris.getUri(userId),
                description, logoUrl, originalUrl, sid, title, url);
        return builder.build();
    }

    /**
     * 构造删除所有Hot资源
     * @return
     */
    public ContentProviderOperation buildClearOperation() {
        // No selection is set, so the delete covers every row the hot resource URI reaches;
        // insertResources puts it first in its batch.
        return ContentProviderOperation.newDelete(HotResourceUris.getUri(userId))
                .build();
    }

    /**
     * 构造删除所有资源列表记录
     * @return
     */
    private ContentProviderOperation buildDeleteOperation() {
        // Uses the list delete URI rather than the plain list URI used by inserts and selective
        // deletes, and sets no selection.
        return ContentProviderOperation.newDelete(ResourceListUris.getDeleteUri(userId))
                .build();
    }

    /**
     * 构造按条件删除资源列表记录
     * @return
     */
    private ContentProviderOperation buildDeleteWithSelection(String selection, String[] selectionArgs) {
        // The args fill the ? placeholders of the selection in order; a null selection applies no
        // filter.
        return ContentProviderOperation.newDelete(ResourceListUris.getUri(userId))
                .withSelection(selection, selectionArgs)
                .build();
    }


    /**
     * Same unfiltered delete but on the favorites delete URI; insertFavoriteResources runs it
     * before re-inserting.
     */
    public ContentProviderOperation buildDeleteFavoritesOperation() {
        return ContentProviderOperation.newDelete(FavoriteResourceUri.getDeleteUri(userId))
                .build();
    }

    /**
     * 批量插入资源操作
     * @param context
     * @param resourceInfos
     * @return
     */
    public boolean insertResources(Context context, List<ResourceInfo> resourceInfos) {
        //入参判空
        if (resourceInfos == null || resourceInfos.size() == 0) {
            // A null or empty list is rejected before any write, so the leading clear never runs
            // without inserts behind it.
            throw new IllegalArgumentException("resourceinfo is null or size is 0");
        }

        //批量操作
        int infoSize = resourceInfos.size();
        // Capacity is the item count plus one for the leading delete; for 3 items the batch holds
        // 4 operations.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>(
                infoSize + 1);
        //添加删除操作
        contentProviderOperations.add(buildClearOperation());
        //添加插入操作
        for (int index = 0; index < infoSize; index++) {
            ResourceInfo resourceInfo = resourceInfos.get(index);
            // The item's id becomes the sid column of the new row.
            ContentProviderOperation contentProviderOperation = buildInsertOperation(
                    resourceInfo.desc, resourceInfo.logoUrl, resourceInfo.originalUrl, resourceInfo.id,
                    resourceInfo.title, resourceInfo.url);
            contentProviderOperations.add(contentProviderOperation);
        }
        //批量操作
        ContentProviderResult[] results = null;
        try {
            // applyBatch applies operations in list order, so the delete runs before the inserts;
            // the other way round the new rows would be deleted too.
            results = context.getContentResolver().applyBatch(ResourcesContract.AUTHORITY,
                    contentProviderOperations);
        } catch (RemoteException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        }
        // With the delete always queued, a completed batch has at least two results and yields
        // true; false means a caught exception left results null. True says nothing about how many
        // rows were deleted or inserted.
        return results != null && results.length > 0 ? true : false;
    }

    /**
     * 批量插入资源操作
     * @param context
     * @param resourceInfos
     * @return
     */
    public boolean insertFavoriteResources(Context context, List<ResourceInfo> resourceInfos) {
        //入参判空
        if (resourceInfos == null || resourceInfos.size() == 0) {
            // Same guard as insertResources, keeping the favorites delete from running without
            // inserts behind it.
            throw new IllegalArgumentException("favoriteresource is null or size is 0");
        }

        //批量操作
        int infoSize = resourceInfos.size();
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>(
                infoSize + 1);
        //添加删除操作
        contentProviderOperations.add(buildDeleteFavoritesOperation());
        //添加插入操作
        for (int index = 0; index < infoSize; index++) {
            ResourceInfo resourceInfo = resourceInfos.get(index);
            ContentProviderOperation.Builder builder = buildInsertBuilder(FavoriteResourceUri.getUri(userId),
                    resourceInfo.desc, resourceInfo.logoUrl, resourceInfo.originalUrl, resourceInfo.id,
                    resourceInfo.title, resourceInfo.url);
            // Favorites store category as text through String.valueOf, whereas applyResourceBatch
            // passes the value with its own type.
            builder.withValue("category",
                    String.valueOf(resourceInfo.category));
            contentProviderOperations.add(builder.build());
        }
        //批量操作
        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(ResourcesContract.AUTHORITY,
                    contentProviderOperations);
        } catch (RemoteException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        }
        return results != null && results.length > 0 ? true : false;
    }

    /**
     * Single insert outside any batch; a null info returns -1 without touching the provider,
     * otherwise the id comes from FavoriteResourceUri.parseId on the URI the provider returns.
     */
    public long insertResourceRecord(Context context, FavoriteResource info){
        if (info == null) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("category", info.category);
        // is_dir is stored as an integer flag, 1 for a directory and 0 otherwise.
        values.put("is_dir", info.isDir ? 1 : 0);
        // parent_path is omitted from the values entirely when null or empty.
        if(!TextUtils.isEmpty(info.parentPath)) {
            values.put("parent_path", info.parentPath);
        }
        values.put("description", info.description);
        values.put("logo_url", info.logoUrl);
        values.put("original_url", info.originalUrl);
        values.put("sid", info.sid);
        values.put("title", info.title);
        values.put("url", info.url);

        Uri returnUri = context.getContentResolver().insert(FavoriteResourceUri.getUri(userId), values);

        return FavoriteResourceUri.parseId(returnUri);
    }

    /**
     * Returns the provider's count of deleted favorite rows, 0 when no row has that _id; the id is
     * bound as text through the selection args.
     */
    public int deleteResourceById(final Context context, final long favoriteId){
       return context.getContentResolver().delete(FavoriteResourceUri.getUri(userId),
                "_id=?", new String[]{String.valueOf(favoriteId)});
    }

    /**
     * Both title and url must match, so a row with the same title but another url stays.
     */
    public int deleteResourceByTitleAndUrl(Context context, final String title, final String url){
        return context.getContentResolver().delete(FavoriteResourceUri.getUri(userId),
                "title=? AND url=?", new String[]{title, url});
    }

    /**
     * Unlike replaceResources, only rows matching the caller's selection are removed before the
     * list items are inserted, so other rows survive. The list must be non-empty even though it
     * only feeds the inserts.
     */
    public boolean deleteResourcesWithSelection(Context context, List<ResourceInfo> resourceInfos, String selection,
            String[] selectionArgs) {
        //入参判空
        if (resourceInfos == null || resourceInfos.size() == 0) {
            throw new IllegalArgumentException("resourceinfo is null or size is 0");
        }

        //批量操作
        int infoSize = resourceInfos.size();
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>(
                infoSize + 1);
        //添加删除操作
        contentProviderOperations.add(buildDeleteWithSelection(selection, selectionArgs));

        // applyResourceBatch appends the inserts after this delete and applies the whole batch.
        return applyResourceBatch(context, resourceInfos, contentProviderOperations);
    }

    /**
     * 批量插入resource操作
     * @param context
     * @param resourceInfos
     * @return
     */
    public boolean replaceResources(Context context, List<ResourceInfo> resourceInfos) {
        //入参判空
        if (resourceInfos == null || resourceInfos.size() == 0) {
            throw new IllegalArgumentException("resourceinfo is null or size is 0");
        }

        //批量操作
        int infoSize = resourceInfos.size();
        // The batch starts with an unfiltered delete through the list delete URI, so after success
        // the list holds exactly the inserted items, less those skipped in applyResourceBatch.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>(
                infoSize + 1);
        //添加删除操作
        contentProviderOperations.add(buildDeleteOperation());

        return applyResourceBatch(context, resourceInfos, contentProviderOperations);
    }

    /**
     * Shared tail of the two list writers: appends one insert per item to the caller's list, which
     * already holds a delete at index 0, then applies it and reports success like the other batch
     * methods.
     */
    private boolean applyResourceBatch(final Context context, final List<ResourceInfo> resourceInfos,
            final ArrayList<ContentProviderOperation> contentProviderOperations) {
        //添加插入操作
        int infoSize = resourceInfos.size();
        for (int index = 0; index < infoSize; index++) {
            ResourceInfo resourceInfo = resourceInfos.get(index);
            // Items whose title equals this fixed string get no insert; each title must be
            // non-null because equals is called on it. A list made only of such items still passes
            // the size check and yields a batch with just the delete, which returns true.
            if(resourceInfo.title.equals("7060\u5f71\u89c6")){
                continue;
            }
            ContentProviderOperation.Builder builder = buildInsertBuilder(ResourceListUris.getUri(userId),
                    resourceInfo.desc, resourceInfo.logoUrl, resourceInfo.originalUrl,
                    resourceInfo.id, resourceInfo.title, resourceInfo.url);
            // category goes in with its own type here, not converted to text.
            builder.withValue("category",
                    resourceInfo.category);
            ContentProviderOperation contentProviderOperation = builder.build();
            contentProviderOperations.add(contentProviderOperation);
        }
        //批量操作
        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(ResourcesContract.AUTHORITY,
                    contentProviderOperations);
        } catch (RemoteException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        }
        //返回
        return results != null && results.length > 0 ? true : false;
    }

    /*
     * 配置离线表字段
     * @return
     */
    private ContentValues toOfflineValues(OfflineResource resource) {
        // Each field is added only when it differs from its marker for unset: 0 for times and
        // sizes, -1 for status, type and category, null or empty for strings. A real value equal
        // to its marker, such as a file size of 0, is therefore never written by this mapping.
        ContentValues contentValues = new ContentValues();
        if(resource.createTime != 0) {
            contentValues.put("create_time", resource.createTime);
        }
        if(resource.fileSize != 0) {
            contentValues.put("file_size", resource.fileSize);
        }
        if(resource.finishedSize != 0) {
            contentValues.put("finish_size", resource.finishedSize);
        }
        if(resource.finishTime != 0) {
            contentValues.put("finish_time", resource.finishTime);
        }
        if(!TextUtils.isEmpty(resource.fsId)) {
            contentValues.put("fsid", resource.fsId);
        }
        if(!TextUtils.isEmpty(resource.savePath)) {
            // savePath is stored in the server_url column, the same column
            // updateOfflineResourcesByServerUrl matches on.
            contentValues.put("server_url", resource.savePath);
        }
        if(!TextUtils.isEmpty(resource.sourceUrl)) {
            contentValues.put("source_url", resource.sourceUrl);
        }
        if(resource.startTime != 0) {
            contentValues.put("start_time", resource.startTime);
        }
        if(resource.status != -1) {
            contentValues.put("status", resource.status);
        }
        if(!TextUtils.isEmpty(resource.taskId)) {
            contentValues.put("task_id", resource.taskId);
        }
        // Logged before the emptiness check, so a null or empty name also reaches the log.
        NetdiskLog.debug("ResourcesProviderHelper", "resource.mTaskName=" + resource.fileName);
        if(!TextUtils.isEmpty(resource.fileName)) {
            // The name is percent-decoded before storing, e.g. "a%20b.txt" becomes "a b.txt".
            contentValues.put("task_name", Uri.decode(resource.fileName));
        }
        if(resource.type != -1) {
            contentValues.put("task_type", resource.type);
        }
        if(resource.category != -1){
            contentValues.put("task_category", resource.category);
        }
        return contentValues;
    }

    /**
     * 插入离线资源
     *
     * @return
     */
    public long insertOfflineResource(Context context, OfflineResource resource) {
        // A null resource is rejected with NullPointerException before any provider call.
        if(resource == null) {
            throw new NullPointerException("insert resource is null");
        }
        //ContentValues
        ContentValues contentValues = toOfflineValues(resource);
        //插入操作
        Uri resultUri =  context.getContentResolver().insert(OfflineResourceUri.getUri(userId), contentValues);
        //返回id
        return OfflineResourceUri.parseId(resultUri);
    }

    /**
     * 批量插入离线资源
     *
     * @return
     */
    public boolean insertOfflineResources(Context context, List<OfflineResource> resources) {
        // Any list that CollectionUtils.isEmpty reports as empty is rejected with
        // NullPointerException, so no empty batch is sent.
        if(CollectionUtils.isEmpty(resources)) {
            throw new NullPointerException("insert resource is null or size = 0");
        }

        int infoSize = resources.size();
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>(
                infoSize);

        for(int i = 0; i < infoSize; i++) {
            OfflineResource resource = resources.get(i);
            // Batched inserts use fillOfflineValues, the builder form of toOfflineValues, so both
            // insert paths write the same columns under the same skip rules.
            ContentProviderOperation.Builder builder = fillOfflineValues(
                    ContentProviderOperation.newInsert(OfflineResourceUri.getUri(userId)), resource);
            contentProviderOperations.add(builder.build());
        }
        //批量操作
        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(ResourcesContract.AUTHORITY,
                    contentProviderOperations);
        } catch (RemoteException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        }
        // No leading delete here: there is one result per resource, so true means the batch
        // completed.
        return results != null && results.length > 0 ? true : false;
    }

    /**
     * Returns the task_id of every offline row whose status equals status.getValue(), compared as
     * text; the list is empty, not null, when nothing matches or no cursor comes back. A null
     * status throws before the query.
     */
    public ArrayList<String> queryTaskIdsByStatus(final Context context, final OfflineResourceEnum status) {
        String[] project = new String[]{"task_id"};
        String selection = "status=?";
        String[] selectionArgs = new String[]{String.valueOf(status.getValue())};

        Cursor cursor = context.getContentResolver().query(
                OfflineResourceUri.getUri(userId), project, selection, selectionArgs, null);
        ArrayList<String> taskIds = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Only one column is projected, so the index is the same on every pass.
                int index = cursor.getColumnIndex("task_id");
                String taskId = cursor.getString(index);
                NetdiskLog.debug("ResourcesProviderHelper", "taskId=" + taskId);
                taskIds.add(taskId);
            }
        }
        // Closed after reading so the cursor does not outlive the call; the caller receives only
        // the copied strings.
        if (cursor != null) {
            cursor.close();
        }
        NetdiskLog.debug("ResourcesProviderHelper", "id size=" + taskIds.size());
        return taskIds;
    }

    /**
     * Applies the same column mapping and skip markers as toOfflineValues to the given builder and
     * returns that same builder, so an update built here changes only the columns present and
     * leaves the rest of the row as stored.
     */
    private ContentProviderOperation.Builder fillOfflineValues(ContentProviderOperation.Builder builder,
            OfflineResource resource) {
        if(resource.createTime != 0) {
            builder.withValue("create_time", resource.createTime);
        }
        if(resource.fileSize != 0) {
            builder.withValue("file_size",
                    resource.fileSize);
        }
        if(resource.finishedSize != 0) {
            builder.withValue("finish_size",
                    resource.finishedSize);
        }
        if(resource.finishTime != 0) {
            builder.withValue("finish_time",
                    resource.finishTime);
        }
        if(!TextUtils.isEmpty(resource.fsId)) {
            builder.withValue("fsid",
                    resource.fsId);
        }
        if(!TextUtils.isEmpty(resource.savePath)) {
            builder.withValue("server_url",
                    resource.savePath);
        }
        if(!TextUtils.isEmpty(resource.sourceUrl)) {
            builder.withValue("source_url",
                    resource.sourceUrl);
        }
        if(resource.startTime != 0) {
            builder.withValue("start_time",
                    resource.startTime);
        }
        if(resource.status != -1) {
            builder.withValue("status", resource.status);
        }
        if(!TextUtils.isEmpty(resource.taskId)) {
            builder.withValue("task_id",
                    resource.taskId);
        }
        if(!TextUtils.isEmpty(resource.fileName)) {
            NetdiskLog.debug("ResourcesProviderHelper", "resource taskname=" + resource.fileName);
            builder.withValue("task_name",Uri.decode(resource.fileName));
        }
        if(resource.type != -1) {
            NetdiskLog.debug("ResourcesProviderHelper", "taskType=" + resource.type);
            builder.withValue("task_type", resource.type);
        }
        if(resource.category != -1){
            builder.withValue("task_category", resource.category);
        }
        return builder;
    }

    /**
     * 批量更新离线资源，根据<taskId>; 如果存在则更新，否则不更新
     *
     * @param
     */
    public boolean updateOfflineResourcesByTaskId(final Context context, final List<OfflineResource> resources) {
        //入参判空
        if (resources == null || resources.size() == 0) {
            throw new IllegalArgumentException("offlineresource is null or size is 0");
        }

        //批量操作
        int infoSize = resources.size();
        NetdiskLog.debug("ResourcesProviderHelper", "updateOfflineResourcesByTaskId size=" + infoSize);
        // One update per resource and no leading delete, so capacity equals the item count.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>(
                infoSize);


        //添加更新操作
        for (int index = 0; index < infoSize; index++) {
            OfflineResource resource = resources.get(index);
            //更新操作
            ContentProviderOperation.Builder builder = fillOfflineValues(
                    ContentProviderOperation.newUpdate(OfflineResourceUri.getUri(userId)), resource);
            // Each update matches rows by task_id. String.valueOf turns a null taskId into the
            // text "null", so such an update matches only rows holding that literal text.
            ContentProviderOperation contentProviderOperation = builder.withSelection(
                    "task_id=?", new String[]{String.valueOf(resource.taskId)})
                    .build();
            //添加操作
            contentProviderOperations.add(contentProviderOperation);
        }

        // applyBatch yields one result per operation whether or not any row matched, so true here
        // does not mean a row was updated; the per-operation counts in results are not read.
        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(ResourcesContract.AUTHORITY,
                    contentProviderOperations);
        } catch (RemoteException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        }
        //返回
        return results != null && results.length > 0 ? true : false;
    }

    /**
     * Same flow as updateOfflineResourcesByTaskId, but rows are matched by server_url, the column
     * holding savePath; the debug message reuses the task-id method's text.
     */
    public boolean updateOfflineResourcesByServerUrl(final Context context, final List<OfflineResource> resources){
        //入参判空
        if (resources == null || resources.size() == 0) {
            throw new IllegalArgumentException("offlineresource is null or size is 0");
        }

        //批量操作
        int infoSize = resources.size();
        NetdiskLog.debug("ResourcesProviderHelper", "updateOfflineResourcesByTaskId size=" + infoSize);
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>(
                infoSize);


        //添加更新操作
        for (int index = 0; index < infoSize; index++) {
            OfflineResource resource = resources.get(index);
            //更新操作
            ContentProviderOperation.Builder builder = fillOfflineValues(
                    ContentProviderOperation.newUpdate(OfflineResourceUri.getUri(userId)), resource);
            // A null savePath becomes the text "null" in the selection args; when savePath is set,
            // fillOfflineValues also writes it back to the matched column unchanged.
            ContentProviderOperation contentProviderOperation = builder.withSelection(
                    "server_url=?", new String[]{String.valueOf(resource.savePath)})
                    .build();
            //添加操作
            contentProviderOperations.add(contentProviderOperation);
        }

        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(ResourcesContract.AUTHORITY,
                    contentProviderOperations);
        } catch (RemoteException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        }
        //返回
        return results != null && results.length > 0 ? true : false;
    }

    /**
     * 根据taskIds删除离线下载资源<taskId>; <taskId>存在时删除，否则直接返回false
     *
     * @param context
     * @param taskId
     */
    public boolean deleteOfflineResourceByTaskId(Context context, final String taskId) {
        // Returns true only when the provider reports at least one deleted row.
        return context.getContentResolver().delete(OfflineResourceUri.getUri(userId), "task_id=?",
                new String[]{taskId}) > 0;
    }

    /**
     * 根据taskIds批量删除离线下载资源<taskId>
     *
     * @param context
     * @param taskIds
     */
    public boolean deleteOfflineResourcesByTaskIds(final Context context, final List<String> taskIds) {
        // A null list throws here. An empty list sends an empty batch, which yields no results and
        // so returns false.
        int infoSize = taskIds.size();
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>(
                infoSize);

        //添加删除操作
        for (int index = 0; index < infoSize; index++) {
            //删除操作
            ContentProviderOperation contentProviderOperation = ContentProviderOperation.newDelete(
                    OfflineResourceUri.getUri(userId))
                    //删除条件的参数
                    .withSelection("task_id=?",
                            new String[]{taskIds.get(index)})
                    .build();
            //添加删除操作
            contentProviderOperations.add(contentProviderOperation);
        }

        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(ResourcesContract.AUTHORITY,
                    contentProviderOperations);
        } catch (RemoteException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        }

        return results != null && results.length > 0 ? true : false;
    }

    /**
     * 根据taskType删除离线下载资源
     *
     * @param context
     * @param taskType
     */
    public boolean deleteOfflineResourcesByType(final Context context, final int taskType){
        // task_type is compared against text bound from the int, e.g. 3 binds "3"; true only when
        // some row was deleted.
        return context.getContentResolver().delete(OfflineResourceUri.getUri(userId), "task_type=?",
                new String[]{String.valueOf(taskType)}) > 0;
    }

    /**
     * 根据taskIds查询离线下载资源<taskId>;
     *
     * @param context
     * @param taskId
     */
    public Cursor queryOfflineResourceByTaskId(Context context, final String taskId) {
        // All columns and no sort order; the caller owns the returned cursor, which may be null,
        // and must close it.
        Uri uri = OfflineResourceUri.getUri(userId);
        String selection = "task_id=?";
        String[] selectionArgs = new String[]{taskId};
        String sortOrder = null;
        String[] projection = null;

        return context.getContentResolver().query(
                uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * 删除task_type<1001的记录，并将状态有效的任务保存在离线下载表中
     * @param context
     * @param tasks
     * @return
     */
    public boolean syncOfflineTasks(final Context context, final List<RestTaskInfo> tasks) {
        // A null list throws before any write. The batch opens with a delete of every offline row
        // whose task_type is below 1001: a row of type 1000 goes, one of type 1001 stays.
        int infoSize = tasks.size();
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>(
                infoSize + 1);

        // This delete must precede the inserts; placed after them it would also remove newly
        // inserted rows whose type is below 1001.
        contentProviderOperations.add(ContentProviderOperation.newDelete(OfflineResourceUri.getUri(userId))
                .withSelection("task_type<?",
                        new String[]{String.valueOf(1001)})
                .build());

        for (int index = 0; index < infoSize; index++) {
            RestTaskInfo task = tasks.get(index);
            NetdiskLog.debug("ResourcesProviderHelper", "info.status=" + task.status);
            // Tasks whose status equals any of these three enum values are dropped, so the table
            // is refilled only with the remaining tasks.
            if(OfflineResourceEnum.TASK_EXISTS.getValue() == task.status ||
                    OfflineResourceEnum.TASK_DELETE.getValue() == task.status ||
                    OfflineResourceEnum.TASK_INVALID.getValue() == task.status){
                continue;
            }
            // Each task is converted with OfflineResource.fromRestTask and written through
            // fillOfflineValues, so the same marker rules decide which columns are set.
            ContentProviderOperation.Builder builder = fillOfflineValues(
                    ContentProviderOperation.newInsert(OfflineResourceUri.getUri(userId)),
                    OfflineResource.fromRestTask(task.taskId, task));
            ContentProviderOperation contentProviderOperation = builder.build();
            //添加插入操作
            contentProviderOperations.add(contentProviderOperation);
        }

        // With the delete always queued, a completed batch returns true even when every task was
        // skipped.
        ContentProviderResult[] results = null;
        try {
            results = context.getContentResolver().applyBatch(ResourcesContract.AUTHORITY,
                    contentProviderOperations);
        } catch (RemoteException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error("ResourcesProviderHelper", "", e);
        }
        //返回
        return results != null && results.length > 0 ? true : false;
    }

    /**
     * 插入一行资源记录
     * @param context
     * @param taskName
     * @param taskType
     * @param serverPath
     * @param state
     * @return boolean
     */
    public boolean insertTaskRecord(Context context, String taskName, String taskType, String serverPath, int state){

        // Success is judged by the id that ResourceUris.parseId reads from the returned URI: true
        // only when it is above zero.
        Uri uri = context.getContentResolver().insert(ResourceUris.getUri(userId), toTaskValues(taskName, taskType, serverPath, state));
        long insertID = ResourceUris.parseId(uri);
        NetdiskLog.debug("ResourcesProviderHelper", "insertId=" + insertID);
        return insertID > 0;
    }

    public void deleteAllTaskRecords(final Context context){
        // Null selection, so every row the URI reaches is removed.
        context.getContentResolver().delete(ResourceUris.getUri(userId), null, null);
    }

    /**
     * Column mapping: taskName goes to title, taskType to url, serverPath to resource_url, and
     * state to status as decimal text, so state 2 is stored as "2".
     */
    private ContentValues toTaskValues(String taskName, String taskType, String serverPath, int state){
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", taskName);
        contentValues.put("url", taskType);
        contentValues.put("resource_url", serverPath);
        contentValues.put("status", String.valueOf(state));
        return contentValues;
    }

    /**
     * 插入一行分享记录
     * @param context
     * @param taskId
     * @param serverPath
     * @param uk
     * @param shareId
     * @return boolean
     */
    public boolean insertShareRecord(Context context, long taskId, String serverPath, String uk, String shareId){
        // Same pattern as insertTaskRecord on the share URI: true only when the parsed id is above
        // zero.
        Uri uri = context.getContentResolver().insert(ShareResourceUris.getUri(userId), toShareValues(taskId, serverPath, uk, shareId));
        long insertID = ShareResourceUris.parseId(uri);
        NetdiskLog.debug("ResourcesProviderHelper", "insertId=" + insertID);
        return insertID > 0;
    }

    /**
     * taskId is stored as a long and the other three values as the strings given.
     */
    private ContentValues toShareValues(long taskId, String serverPath, String uk, String shareId){
        ContentValues contentValues = new ContentValues();
        contentValues.put("task_id", taskId);
        contentValues.put("server_path", serverPath);
        contentValues.put("uk", uk);
        contentValues.put("share_id", shareId);
        return contentValues;
    }

}
