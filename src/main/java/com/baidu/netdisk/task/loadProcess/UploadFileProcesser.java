package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chooses how to handle a request to upload a local file to a remote path, given the upload
 * tasks that already exist: the upload counterpart of {@link DownloadFileProcesserFactory}.
 * <ul>
 * <li>no task for the remote path: a new upload task;</li>
 * <li>a task for the same file that is waiting or running: the request is ignored;</li>
 * <li>a finished task for the same, unchanged file: ignored (it is uploaded already);</li>
 * <li>a finished task whose file changed since, or a failed or cancelled task: that task is
 * removed and a new one added;</li>
 * <li>no task in the list but a finished upload recorded in the task database for the same
 * size: the finished task is restored into the list, without uploading again.</li>
 * </ul>
 */
public class UploadFileProcesser extends ProcesserFactoryBase {

    private static final String TAG = "UploadFileProcesser";

    private final String localPath;

    private final String remotePath;

    private final Map<String, ? extends LoadProgress> progressMap;

    /**
     * @param progressMap the recorded upload progress by remote path, shared by the files of one
     *            batch; may be null
     */
    public UploadFileProcesser(String localPath, String remotePath,
            Map<String, ? extends LoadProgress> progressMap) {
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.progressMap = progressMap;
    }

    /**
     * @return the processer to run for this file
     */
    public DownloadFileProcesser prepare() {
        final TransferTask task = findTask();
        final long localSize = new File(localPath).length();
        DownloadFileProcesser processer;
        if (task == null) {
            final LoadProgress progress = progressMap == null ? null : progressMap.get(remotePath);
            if (progress != null && progress.totalSize > 0
                    && progress.loadedSize >= progress.totalSize
                    && progress.totalSize == localSize) {
                processer = new NewTaskAddProcesser(localPath, remotePath);
            } else {
                processer = new NewTaskProcesser(localPath, remotePath);
            }
        } else {
            final int state = task.getCurrentState().getState();
            if (state == 100 || state == 104) {
                // Already waiting or running.
                NetdiskStatisticsLog.addCount("upload_file_ignore");
                processer = new RemoveAllTasksProcesser(task);
            } else if (state == 110 && !isChanged(task, localSize)) {
                NetdiskStatisticsLog.addCount("upload_file_ignore");
                processer = new RemoveAllTasksProcesser(task);
            } else {
                processer = new NewTaskAndRemoveLastTaskProcesser(localPath, remotePath, task);
            }
        }
        NetdiskLog.v(TAG, "prepare " + localPath + " -> " + processer.getClass().getSimpleName());
        return processer;
    }

    /**
     * A finished task's file counts as changed when its size differs from the size recorded for
     * the upload.
     */
    private boolean isChanged(TransferTask task, long localSize) {
        final LoadProgress progress = progressMap == null ? null : progressMap.get(remotePath);
        final long uploadedSize = progress != null ? progress.totalSize : task.createdTime;
        return uploadedSize > 0 && uploadedSize != localSize;
    }

    /**
     * The listed upload task to the same remote path from the same local file, if any.
     */
    private TransferTask findTask() {
        // A copy, because the queue may change while it is read.
        final List<TransferTask> copy = new ArrayList<TransferTask>(
                TaskManager.getInstance().getUploadTasks());
        for (TransferTask task : copy) {
            if (remotePath.equals(task.remotePath) && localPath.equals(task.localPath)) {
                return task;
            }
        }
        return null;
    }
}
