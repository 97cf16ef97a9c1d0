/*
 * Background job that pauses the dialog's download task and then removes its download file from
 * the cache, unless the task reports a paused state once the pause has been requested.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.task.TaskStatePaused;
import com.baidu.netdisk.util.NetdiskLog;

class ImagePreviewCacheCleaner implements Runnable {

    final ImagePreviewActivityOriginalDialog dialog;

    ImagePreviewCacheCleaner(ImagePreviewActivityOriginalDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        NetdiskLog.i("ImagePreviewActivityOriginalDialog", "thread task start");
        // If no task has been created yet, nothing is paused or removed.
        if (dialog.mTask != null) {
            dialog.mTask.pause();
            // 仅当任务不是暂停状态,才删除缓存
            if (!(dialog.mTask.getCurrentState() instanceof TaskStatePaused)) {
                ImagePreviewActivityOriginalDialog.removeCacheFile(dialog.downloadFilePath);
            }
            NetdiskLog.i("ImagePreviewActivityOriginalDialog", "thread task end");
        }
    }

}
