/*
 * Model of an offline download task that is filled from server task responses or from file-list
 * entries. Static factories copy each source into the public fields. Server timestamps are
 * multiplied by 1000, file names come from the task name or save path, and the category comes from
 * FileTypeMapper applied to the save path. The list factories keep only entries whose result is 0.
 * Fields a factory does not set keep the constructor's values: -1 for status, type and category, 0
 * for times and sizes, and null for strings.
 */
package com.baidu.netdisk.model.resources;

import android.text.TextUtils;

import com.baidu.netdisk.io.model.filesystem.AddRestTaskResponse;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskListResponse;
import com.baidu.netdisk.io.model.filesystem.QueryRestTaskProgressResponse;
import com.baidu.netdisk.io.model.filesystem.RestTaskInfo;
import com.baidu.netdisk.io.model.filesystem.RestTaskProgressInfo;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.FileTypeMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 封装离线下载任务的实体
 */
public class OfflineResource {

    /**
     * 新建任务时间
     */
    public long createTime;

    /**
     * 开始任务时间
     */
    public long startTime;

    /**
     * 完成任务时间
     */
    public long finishTime;

    /**
     * 离线下载任务文件大小
     */
    public long fileSize;

    /**
     * 当前完成总的大小
     */
    public long finishedSize;

    /**
     * 存放路径
     */
    public String savePath;

    /**
     * 网络下载文件的原始地址
     */
    public String sourceUrl;

    /**
     * 任务状态
     */
    public int status ;

    /**
     * 任务类型
     */
    public int type;

    /**
     * 任务id
     */
    public String taskId;

    /**
     * 任务列表中的文件展示名称
     */
    public String fileName;

    /**
     * 任务的对应文件列表中的fs id
     */
    public String fsId;

    /**
     * 文件类型，根据savePath计算
     */
    public int category = -1;

    /**
     * -1 marks status, type and category as not yet known. The times and sizes stay at 0.
     */
    public OfflineResource() {
        this.status = -1;
        this.type = -1;
        this.category = -1;
    }

    /**
     * 根据新建任务Response的信息，创建Offline Resource 对象
     *
     * @return 存放在Offline Resource中的新建任务资源对象
     */
    public static OfflineResource fromAddRestTaskResponse(AddRestTaskResponse response) {
        OfflineResource offlineResource = new OfflineResource();
        offlineResource.taskId = response.taskId;
        // Only when rapidDownload is 0 does the task get DOWNLOADING status and the same current
        // time in all three timestamps. Otherwise just taskId is set and status stays -1.
        if (response.rapidDownload == 0) {
            offlineResource.status = OfflineResourceEnum.DOWNLOADING.getValue();
            long nowTimeMillis = System.currentTimeMillis();
            offlineResource.createTime = nowTimeMillis;
            offlineResource.startTime = nowTimeMillis;
            offlineResource.finishTime = nowTimeMillis;
        }

        return offlineResource;
    }

    /**
     * 根据QueryResTaskListResponse的信息，创建Offline Resource 对象
     *
     * @return 存放在在Offline Resource中的query到的资源对象列表
     */
    public static ArrayList<OfflineResource> fromQueryRestTaskList(QueryRestTaskListResponse response) {
        ArrayList<OfflineResource> offlineResources = new ArrayList<OfflineResource>();
        if (response.restTaskList != null && response.restTaskList.size() > 0) {
            // Output order follows the map's entry iteration order, and entries with a non-zero
            // result are dropped without notice.
            for (Map.Entry<String, RestTaskInfo> entry : response.restTaskList.entrySet()) {
                RestTaskInfo info = entry.getValue();
                NetdiskLog.debug("OfflineResource", "RESULT=" + info);
                if (info.result == 0) {
                    offlineResources.add(fromRestTask(entry.getKey(), info));
                }
            }
        }

        return offlineResources;
    }

    /**
     * 根据QueryResTaskProgressResponse的信息，创建Offline Resource 对象
     *
     * @return 存放在在Offline Resource中的query到的资源对象列表
     */
    public static ArrayList<OfflineResource> fromQueryRestTaskProgress(QueryRestTaskProgressResponse response) {
        ArrayList<OfflineResource> offlineResources = new ArrayList<OfflineResource>();
        // A null response or an empty or null map yields an empty list, not an exception.
        if (response != null && response.restTaskProgressList != null && response.restTaskProgressList.size() > 0) {
            for (Map.Entry<String, RestTaskProgressInfo> entry : response.restTaskProgressList.entrySet()) {
                RestTaskProgressInfo info = entry.getValue();
                if (info.result == 0) {
                    offlineResources.add(fromRestTaskProgress(entry.getKey(), info));
                }
            }
        }

        return offlineResources;
    }

    /**
     * 根据File的信息，创建Offline Resource 对象
     *
     * @param file  文件实体
     * @param storeFsId 是否存储fsId
     * @return 文件对应的Offline Resource对象
     */
    public static OfflineResource fromFile(com.baidu.netdisk.io.model.filesystem.File file, boolean storeFsId) {
        // One timestamp is shared, so create, start and finish times are equal. Setting
        // finishedSize to the full size together with DOWNLOAD_COMPLETE presents the file as
        // already fully downloaded.
        long nowTime = System.currentTimeMillis();
        OfflineResource offlineResource = new OfflineResource();
        offlineResource.createTime = nowTime;
        offlineResource.finishTime = nowTime;

        offlineResource.fileSize = file.size;
        offlineResource.finishedSize = file.size;

        offlineResource.startTime = nowTime;
        offlineResource.finishTime = nowTime;

        // When storeFsId is false, fsId stays null.
        if (storeFsId) {
            offlineResource.fsId = String.valueOf(file.id);
        }
        offlineResource.savePath = file.path;
        offlineResource.fileName = file.filename;
        // 固定的任务类型
        offlineResource.type = 1001;
        offlineResource.status = OfflineResourceEnum.DOWNLOAD_COMPLETE.getValue();

        return offlineResource;
    }

    /**
     * 根据Files<File>的信息，创建Offline Resource 对象
     *
     * @param files 文件实体列表
     * @param storeFsId 是否存储fsId
     * @return 在Offline Resource中的文件对象列表
     */
    public static ArrayList<OfflineResource> fromFileList(List<com.baidu.netdisk.io.model.filesystem.File> files, boolean storeFsId) {
        ArrayList<OfflineResource> list = new ArrayList<OfflineResource>();

        // A null or empty list throws IllegalArgumentException instead of returning an empty list.
        if (files != null && files.size() != 0) {
            int fileSize = files.size();
            for (int i = 0; i < fileSize; i++) {
                OfflineResource offlineResource = fromFile(files.get(i), storeFsId);
                NetdiskLog.debug("OfflineResource", "TASKTYPE=" + offlineResource.type);
                list.add(offlineResource);
            }
        } else {
            throw new IllegalArgumentException("files is null or size ==0");
        }

        return list;
    }

    public static OfflineResource fromRestTask(String taskId, RestTaskInfo info) {
        OfflineResource offlineResource = new OfflineResource();
        // Server times are multiplied by 1000, so 1400000000 becomes 1400000000000. The 1000L
        // literal keeps the product in long arithmetic.
        offlineResource.createTime = info.createTime * 1000L;
        offlineResource.savePath = info.savePath;
        NetdiskLog.debug("OfflineResource", "savepath=" + offlineResource.savePath);
        offlineResource.sourceUrl = info.sourceUrl;
        offlineResource.status = info.status;
        NetdiskLog.debug("OfflineResource", "taskId=" + taskId);
        offlineResource.taskId = taskId;
        fillFileName(info.taskName, info.savePath, offlineResource);
        offlineResource.type = info.type;
        offlineResource.fsId = String.valueOf(info.fsid);
        // Category is derived from savePath alone, whatever the task type is.
        offlineResource.category = FileTypeMapper.getFileTypeCode(info.savePath);

        return offlineResource;
    }

    /**
     * Sets fileName to the last path segment of taskName, or of savePath when taskName is empty,
     * so "a/b/c.mp4" gives "c.mp4". String.split drops trailing empty parts, so "a/b/" gives "b"
     * and "/" gives no parts, leaving fileName unchanged. A non-empty taskName is never backed up
     * by savePath, even when it yields no segments.
     */
    private static void fillFileName(String taskName, String savePath, OfflineResource offlineResource) {
        NetdiskLog.debug("OfflineResource", "taskName=" + taskName + " savepath=" + savePath);
        if (!TextUtils.isEmpty(taskName)) {
            String[] nameList = taskName.split(File.separator);
            if (nameList != null && nameList.length > 0) {
                offlineResource.fileName = nameList[nameList.length - 1];
            }
        } else if (!TextUtils.isEmpty(savePath)) {
            String[] savePathList = savePath.split(File.separator);
            if (savePathList != null && savePathList.length > 0) {
                offlineResource.fileName = savePathList[savePathList.length - 1];
            }
        }
    }

    public static OfflineResource fromRestTaskProgress(String taskId, RestTaskProgressInfo info) {
        OfflineResource offlineResource = new OfflineResource();
        offlineResource.taskId = taskId;
        // Create, start and finish times all get the same scaling, so they can be compared with
        // System.currentTimeMillis values.
        offlineResource.createTime = info.createTime * 1000L;
        offlineResource.fileSize = info.fileSize;
        offlineResource.finishedSize = info.finishedSize;
        offlineResource.startTime = info.startTime * 1000L;
        offlineResource.finishTime = info.finishTime * 1000L;
        fillFileName(info.taskName, info.savePath, offlineResource);
        offlineResource.savePath = info.savePath;
        // TASK_EXISTS is shown as DOWNLOAD_CANCEL. The new status is written back into info
        // itself, so the caller's RestTaskProgressInfo also carries the changed value.
        if (info.status == OfflineResourceEnum.TASK_EXISTS.getValue()) {
            info.status = OfflineResourceEnum.DOWNLOAD_CANCEL.getValue();
        }
        offlineResource.status = info.status;
        NetdiskLog.debug("OfflineResource", "FSID=" + info.fsid);
        // Unlike fromRestTask, no task type is copied here, so type stays -1.
        offlineResource.fsId = String.valueOf(info.fsid);
        offlineResource.category = FileTypeMapper.getFileTypeCode(info.savePath);

        return offlineResource;
    }
}
