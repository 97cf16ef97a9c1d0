/*
 * Reacts to messages for the image pager's target activity and ignores them once that activity is
 * null or being destroyed. A download update for a task found in downloadMap gives that page's
 * bean the task's local file and redraws the pager. If the download matches the pending edit
 * request, the file is shared to the chosen tool and the request is cleared. The other messages
 * refresh the current original picture or call changeFloatView while the title layout shows.
 */
package com.baidu.netdisk.ui;

import android.net.Uri;
import android.os.Message;

import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.AppLauncher;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.WeakHandler;
import com.baidu.netdisk.util.openfile.ImagePreviewBean;

import java.io.File;

class ImagePagerMessageHandler extends WeakHandler<ImagePagerActivity> {
    public ImagePagerMessageHandler(ImagePagerActivity target) {
        super(target);
    }

    @Override
    protected void onTargetMessage(ImagePagerActivity activity, Message msg) {
        if (activity == null || activity.isDestroying()) {
            return;
        }
        switch (msg.what) {
            case 103:
                // For 103, arg1 carries the task id and arg2 its status, and only status 110 is
                // acted on.
                int taskId = msg.arg1;
                int status = msg.arg2;

                if (status == 110) {
                    // Only task ids registered in the activity's downloadMap are handled; any
                    // other id does nothing.
                    ImagePreviewBean bean = activity.downloadMap.get(taskId);
                    if (bean != null) {
                        final TransferTask task = TaskManager.getInstance().getTaskById(taskId);
                        if (task != null) {
                            bean.refreshDownloadPic(task.getLocalFile());
                            activity.mPager.getAdapter().notifyDataSetChanged();
                            NetdiskLog.d("ImagePagerActivity", "message_download_update");

                            // The pending edit is matched by remote path, and both fields are
                            // cleared afterwards so the share happens once per request.
                            if (activity.mNowEditUrl != null && activity.mNowEditUrl.equals(task.remotePath)) {
                                AppLauncher.shareImageToApp(activity, activity.mNowEditTools,
                                        Uri.fromFile(new File(task.getLocalFilePath())));
                                activity.mNowEditUrl = null;
                                activity.mNowEditTools = null;
                            }
                        }
                    }
                }
                break;
            case 108:
                // 108 refreshes the bean of the page now shown, then redraws the pager so the new
                // image appears.
                activity.currentBean.refreshOriginalPic();
                activity.mPager.getAdapter().notifyDataSetChanged();
                NetdiskLog.d("ImagePagerActivity", "MessageUtil.IMAGEPAGER_REFRESH");
                break;
            case 109:
                // 109 calls changeFloatView only while the title layout is shown.
                if (activity.mTitleLayout.isShown()) {
                    activity.changeFloatView();
                }
                break;
        }
    }
}
