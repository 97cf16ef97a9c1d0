package com.baidu.netdisk.provider.resources;

import android.content.Context;
import android.database.Cursor;

import com.baidu.netdisk.model.resources.OfflineResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline-download records of one account in the resources provider: the offline tasks
 * themselves, and the share records that tie a download task to the shared file it fetches (read
 * again when the task's download link expires).
 */
public class OfflineResourceDao {

    private final ResourcesProviderHelper helper;

    /**
     * @param userId the account the records belong to
     */
    public OfflineResourceDao(String userId) {
        helper = new ResourcesProviderHelper(userId);
    }

    /**
     * Records the shared file a download task fetches.
     *
     * @param taskId the id of the download task
     * @param serverPath the file's path in the sharer's netdisk
     * @param uk the sharer's user key
     * @param shareId the share's id
     * @return whether a row was stored
     */
    public boolean insert(Context context, long taskId, String serverPath, String uk,
            String shareId) {
        return helper.insertShareRecord(context, taskId, serverPath, uk, shareId);
    }

    /**
     * Stores offline tasks.
     *
     * @return whether the rows were stored; false for an empty list
     */
    public boolean insertResources(Context context, List<? extends OfflineResource> resources) {
        if (resources == null || resources.isEmpty()) {
            return false;
        }
        return helper.insertOfflineResources(context, new ArrayList<OfflineResource>(resources));
    }

    /**
     * Stores offline tasks, replacing the rows of the same task ids.
     */
    public boolean saveResources(Context context, List<? extends OfflineResource> resources) {
        if (resources == null || resources.isEmpty()) {
            return false;
        }
        final ArrayList<OfflineResource> list = new ArrayList<OfflineResource>(resources);
        final ArrayList<String> taskIds = new ArrayList<String>(list.size());
        for (OfflineResource resource : list) {
            if (resource.taskId != null) {
                taskIds.add(resource.taskId);
            }
        }
        if (!taskIds.isEmpty()) {
            helper.deleteOfflineResourcesByTaskIds(context, taskIds);
        }
        return helper.insertOfflineResources(context, list);
    }

    /**
     * @return the row of an offline task, or null; the caller closes it
     */
    public Cursor queryByTaskId(Context context, String taskId) {
        return helper.queryOfflineResourceByTaskId(context, taskId);
    }

    public boolean deleteByTaskId(Context context, String taskId) {
        return helper.deleteOfflineResourceByTaskId(context, taskId);
    }
}
