/*
 * Handles taps on task rows in the upload list of TransferListActivity. Outside check mode, a
 * tapped task whose current state is a TaskStatePaused is opened: images go to a preview over the
 * upload adapter's finished-task list, and videos go to activity.openVideoFile unless the video
 * plugin is installing. Any other file goes to OpenFileHelper.openFile2. In check mode, or for a
 * task in any other state, the tap changes the row's checked state and announces the result for
 * accessibility.
 */
package com.baidu.netdisk.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.baidu.netdisk.task.TaskStatePaused;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk.util.openfile.TaskImagePreviewBeanLoader;
import com.baidu.netdisk_ss.R;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

class UploadChildClickListener implements ExpandableListView.OnChildClickListener {
    final TransferListActivity activity;

    UploadChildClickListener(TransferListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
	NetdiskLog.verbose("TransferListActivity",
                "onChildClick");
        // Check mode skips opening entirely and goes straight to selection handling below.
        if (!activity.mUploadTaskAdapter.getCheckMode()) {
            TransferTask task = activity.mUploadTaskAdapter.getChild(groupPosition, childPosition);
            // Only paused-state tasks are opened here; a task in any other state falls through to
            // selection handling even outside check mode.
            if (task.getCurrentState() instanceof TaskStatePaused) {
                NetdiskLog.verbose("TransferListActivity",
						"UploadPath = " + task.getLocalFilePath());
                // Counted under the upload key, apart from the download list's count.
                NetdiskStatisticsLog.addCount("fileupload_open_file");
                if (task.isImageFile()) {
                    NetdiskStatisticsLog.addCount("open_image_file");
                    DialogHelper.announceAccessibilityText(activity, v, activity.getString(R.string.accessibility_open_file) + task.getTaskName());
						// The loader gets the finished-task list with childPosition as its index,
						// so the tapped row's child position is used as the position within that
						// list.
						OpenFileHelper.getInstance().showImagePreview(
								activity,
								new TaskImagePreviewBeanLoader(
										activity.mUploadTaskAdapter
												.getFinishedTaskList(),
										childPosition));
                } else if (task.isVideoFile()) {
                    // While the plugin is installing, the video is not opened and only a toast is
                    // shown; isStorageReady picks which tip appears.
                    if (VideoPlayerPluginManager.getInstance().isInstalling()) {
                        if (OpenFileHelper.getInstance().isStorageReady(
                                activity.getApplicationContext())) {
                            ToastUtils.showToastById(R.string.video_plugin_is_upgrading_tip);
                        } else {
                            ToastUtils.showToastById(R.string.video_plugin_is_downloading_tip);
						}
                    } else {
                        DialogHelper.announceAccessibilityText(activity, v, activity.getString(R.string.accessibility_open_file) + task.getTaskName());
                        activity.openVideoFile(task);
                        NetdiskStatisticsLog.logOpenFile(task.getLocalFilePath());
                    }
                } else {
						NetdiskStatisticsLog.logOpenFile(task.getLocalFilePath());
						OpenFileHelper.getInstance().openFile2(
								task.getLocalFile(), activity);
                }
                // Returns true after any open attempt, including when only a plugin toast was
                // shown.
                return true;
            }
        }

        // The announcement is chosen from isChildSelected after performCheckedItemClick has run,
        // so it reflects the state after this tap.
        activity.mUploadTaskAdapter.performCheckedItemClick(groupPosition, childPosition);
        if (activity.mUploadTaskAdapter.isChildSelected(groupPosition, childPosition)) {
            DialogHelper.announceAccessibilityText(activity, v, activity.getString(R.string.accessibility_selected));
        } else {
            DialogHelper.announceAccessibilityText(activity, v, activity.getString(R.string.accessibility_not_selected));
        }
        // The selection path leaves the click unconsumed, unlike the open path.
        return false;
    }
}
