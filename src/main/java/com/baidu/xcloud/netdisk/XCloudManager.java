/*
 * Static helpers that turn xcloud requests into netdisk transfer work. Uploads become UploadTasks
 * queued on the shared TaskManager, downloads queue TransferTasks that already carry their paths,
 * and a finished drag-drop batch is announced by broadcast. The TransferStats counters are reset
 * here, one direction at a time.
 */
package com.baidu.xcloud.netdisk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.task.UploadTask;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;
import java.util.List;

/**
 * xcloud客户端与云盘的交互功能
 * 
 */
public class XCloudManager {

    /**
     * 上传到云盘
     * 
     */
    public static void uploadFiles(Context context, ArrayList<Uri> uploadFiles, String destDir) {
        // One task per Uri: the source is the Uri's path and the cloud destination is built by
        // TaskManager from destDir and the Uri.
        for (Uri uri : uploadFiles) {
            UploadTask task = new UploadTask(context, uri.getPath(), TaskManager.getInstance().buildUploadPath(destDir,
                    uri));
            task.setFileChanged(true);
            TaskManager.getInstance().addUploadTask(context, task);
        }
    }

    /**
     * 从云盘下载
     * 
     */
    public static void downloadFiles(Context context, List<TransferTask> transferList, String downloaddir) {
        // Tasks are queued in list order exactly as received; their local and remote paths were
        // set by the caller.
        for (TransferTask transferTask : transferList) {
            TaskManager.getInstance().addTask(transferTask);
        }
    }

    /**
     * 发送拖放广播
     * 
     */
    public static void sendDragDropFinishBroadcast(Context context, String actiontype, int succnum, int failnum) {
        // With nothing succeeded and nothing failed there is no result to report, so no broadcast
        // is sent.
        if (0 == succnum && 0 == failnum) {
            NetdiskLog.debug("XCloudManager", "sendDragDropFinishBroadcast: it is not my job");
            return;
        }

        NetdiskLog.debug("XCloudManager", "sendDragDropFinishBroadcast: it is my job");
        // 向外部发送拖放广播
        Intent intent = new Intent("com.baidu.xcloud.netdisk.ACTION_FINISH_BRODCAST");
        intent.putExtra("actiontype", actiontype);
        // 1 only when every transfer succeeded: 3 successes and 0 failures give 1, while 3 and 1,
        // or 0 and 2, give 0.
        intent.putExtra("errorcode", (failnum == 0 && succnum > 0) ? 1 : 0);
        intent.putExtra("succnum", succnum);
        intent.putExtra("failnum", failnum);
        context.sendBroadcast(intent);
    }

    /**
     * 重置上传统计
     * 
     */
    public static void resetUploadCounters() {
        // Leaves the download counters untouched.
        TransferStats.uploadSuccessCount = 0;
        TransferStats.uploadFailCount = 0;
    }

    /**
     * 重置下载统计
     * 
     */
    public static void resetDownloadCounters() {
        // Leaves the upload counters untouched.
        TransferStats.downloadSuccessCount = 0;
        TransferStats.downloadFailCount = 0;
    }
}
