/*
 * Chooses how to load a cloud file for download, given the local file and any earlier task for it.
 * getProcessType() turns the local file's situation into a row and the earlier task's state into a
 * column, then looks the pair up in typeTable. createProcesser() maps the resulting code to a
 * DownloadFileProcesser subclass and counts a statistic for some codes. The caller then sets a
 * listener and runs process().
 */
package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.SettingUtils;

public class DownloadFileProcesserFactory extends ProcesserFactoryBase {

    private TransferTask task;
    private CloudFile fileInfo;

    public DownloadFileProcesserFactory(TransferTask task, CloudFile fileInfo) {
        this.task = task;
        this.fileInfo = fileInfo;
    }

    /**
     * 行：本地文件情况，列：已有任务的状态
     */
    private static final int[][] typeTable = {
        {100, 105, 104, 101, 101},
        {100, 100, 100, 103, 101},
        {102, 105, 105, 105, 105},
        {107, 108, 108, 108, 108}
    };

    /**
     * 创建真正的文件处理下载类，来决定载入下载项时的文件如何处理
     * @return
     */
    public DownloadFileProcesser createProcesser() {
        int type = getProcessType();

        DownloadFileProcesser processer = null;

        switch (type) {
            case 100:
                //针对该下载项新建一个下载任务
                processer = new NewDownloadTaskProcesser(fileInfo);
                break;
            case 101:
                //移除原下载任务，然后新建下载任务
                processer = new DownloadAndCoverProcesser(fileInfo, task);
                break;
            case 102:
                //恢复已有的下载任务
                NetdiskStatisticsLog.addCount("download_file_ignore");
                processer = new ExistingDownloadTaskProcesser(fileInfo);
                break;
            case 103:
                NetdiskStatisticsLog.addCount("download_file_ignore");
                processer = new NewFinishedDownloadTaskAndCopyToNewPathProcesser(fileInfo, task);
                break;
            case 104:
                //回调原任务后取消该任务
                NetdiskStatisticsLog.addCount("download_file_ignore");
                // Code 104 appears only in column 2, which needs an earlier task, so task is
                // non-null here as RemoveTaskProcesser requires.
                processer = new RemoveTaskProcesser(task);
                break;
            case 105:
                //忽略此次新建下载任务请求
                NetdiskStatisticsLog.addCount("download_file_ignore");
                processer = new RemoveAllTasksProcesser(task);
                break;
            case 107:
                //更换备份文件名，然后新建下载任务
                NetdiskStatisticsLog.addCount("download_file_create_backup_faile");
                processer = new NewDownloadTaskAndRenameBackupProcesser(fileInfo);
                break;
            case 108:
                //更换备份文件名，移除原下载任务，然后新建下载任务
                NetdiskStatisticsLog.addCount("download_file_create_backup_faile");
                processer = new NewDownloadTaskAndRemoveLastTaskAndRenameBackupProcesser(fileInfo, task);
                break;
            default:
                // Same handler as code 105, which copes with a null task.
                processer = new RemoveAllTasksProcesser(task);
                break;
        }

        NetdiskLog.v("DownloadFileProcesserFactory", "type = " + type);

        return processer;
    }

    /**
     * 对同名文件进行分情况处理，决定其处理方式
     * @return 处理方式的type
     */
    private int getProcessType() {
        // typeTable rows: 0 no local file and unchanged path, 1 no local file and changed path, 2
        // unmodified local file, 3 modified local file. Columns: 0 no earlier task, 1 state 104 or
        // 100, 2 state 105, 3 state 110, 4 state 106.
        int row = -1;
        int column = 0;

        final boolean hasLocalFile = this.fileInfo.hasLocalFile();
        final boolean localFileModified = this.fileInfo.isLocalFileModified();
        final boolean downloadPathChanged = isDownloadPathChanged(task, fileInfo);

        // 判断该文件自身
        if (hasLocalFile && localFileModified) {
            row = 3;
        } else if(hasLocalFile && !localFileModified) {
            row = 2;
        } else if (!hasLocalFile && downloadPathChanged) {
            row = 1;
        } else if (!hasLocalFile && !downloadPathChanged) {
            row = 0;
        }

        // 判断该同名文件的归属下载任务的状态
        if (this.task != null) {
            int state = task.getCurrentState().getState();
            if (104 == state || 100 == state) {
                column = 1;
            } else if(105 == state) {
                column = 2;
            } else if(110 == state) {
                column = 3;
            } else if(106 == state) {
                column = 4;
            } else {
                column = -1;
            }
        }

        int type;

        NetdiskLog.v("DownloadFileProcesserFactory", "getType row = " + row + " column = " + column);
        if (-1 == row || -1 == column) {
            NetdiskLog.v("DownloadFileProcesserFactory", "getType error");
            type = 105;
        } else {
            // E.g. a modified local file with a task in state 110 is row 3, column 3, giving 108.
            // No local file, unchanged path and state 110 gives 101, and with a changed path 103.
            type = typeTable[row][column];
        }

        return type;
    }

    /**
     * 判断文件的下载路径是否改变
     * @param anTask
     * @return
     */
    private boolean isDownloadPathChanged(TransferTask anTask, CloudFile anFileInfo) {
        // Compares the task's normalized local path with the default directory joined to the cloud
        // file's directory; a null task counts as changed.
        boolean downloadPathChanged = true;
        if (anTask != null) {
            String taskLocalPath = PathUtils.normalizeDirectory(anTask.getLocalFilePath());
            String localPathOnModel = PathUtils.normalizeDirectory(
                    SettingUtils.getDefaultDirectory(NetDiskApplication.instance) +
                            anFileInfo.getRemoteFile().getDirectory());
            NetdiskLog.v("DownloadFileProcesserFactory",
                    "isDefaultDownloadPathChangedOnTask taskLocalPath = " + taskLocalPath);
            NetdiskLog.v("DownloadFileProcesserFactory",
                    "isDefaultDownloadPathChangedOnTask defaultDownloadDir = " + localPathOnModel);

            if (taskLocalPath.equals(localPathOnModel)) {
                downloadPathChanged = false;
            }
        }
        return downloadPathChanged;
    }
}
