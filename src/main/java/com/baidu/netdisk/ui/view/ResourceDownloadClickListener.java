/*
 * Handles the local-download button of the resource dialog. It builds a local path from the
 * configured download directory and the resource URL, logs it, and bumps three statistics
 * counters: one keyed by file name, one keyed by the current site, and a plain click count. It
 * then queues a download task with that path, the file name and the size, and dismisses the
 * activity's edit dialog.
 */
package com.baidu.netdisk.ui.view;

import android.view.View;

import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.SettingUtils;
import com.baidu.netdisk.task.TaskManager;

/**
 * 资源click事件
 * 
 */
class ResourceDownloadClickListener implements View.OnClickListener {
    final WapResourceAcitivty activity;
    final String resourceUrl;
    final String fileName;
    final long fileSize;

    ResourceDownloadClickListener(WapResourceAcitivty activity, String resourceUrl, String fileName, long fileSize){
        this.activity = activity;
        this.resourceUrl = resourceUrl;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }
    @Override
    public void onClick(final View v) {
        // The path depends on both the download-directory setting and the URL string, so the same
        // URL maps to different paths if the setting changes.
        final String localPath = PathUtils.buildLocalPath(
                SettingUtils.getDownloadPath(activity.getContext()),
                resourceUrl.toString());
        NetdiskLog.v("WapResourceAcitivty", "download  localPath: " + localPath);
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount(
                "Resource_File_Local_Download",
                fileName);
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount(
                "Resource_Site_Local_Download",
                WapResourceAcitivty.mCurrentWapSite);
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount(
                "Resource_Local_Download_Click");
        // The task is queued before the dialog is dismissed; the last argument is passed as null.
        TaskManager.getInstance().addDownloadTask(localPath, fileName, fileSize,
                null);
        activity.mEditContentDialog.dismiss();
    }
}
