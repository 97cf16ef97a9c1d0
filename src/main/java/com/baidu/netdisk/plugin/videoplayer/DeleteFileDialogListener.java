/*
 * Handles the delete-confirmation dialog for the video player. Both buttons dismiss the activity's
 * tipDialog, and only the positive one then calls sendRequestDelFile.
 */
package com.baidu.netdisk.plugin.videoplayer;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

class DeleteFileDialogListener implements DialogCtrListener {
    final VideoPlayerActivity activity;

    DeleteFileDialogListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick() {
        activity.tipDialog.dismiss();
        activity.sendRequestDelFile();
    }

    @Override
    public void onNegativeClick() {
        activity.tipDialog.dismiss();
    }
}
