/*
 * A confirm dialog whose positive button puts the save control back to its unsaved look. Both
 * buttons dismiss tipDialog.
 */
package com.baidu.netdisk.plugin.videoplayer;

import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk_ss.R;

class ResetSaveButtonListener implements DialogCtrListener {
    final VideoPlayerActivity activity;

    ResetSaveButtonListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositiveClick() {
        activity.tipDialog.dismiss();
        activity.mFoldSaveImageView.setBackgroundResource(R.drawable.videoplayer_save_item_selector);
        activity.mUnFoldSaveImageView.setBackgroundResource(R.drawable.videoplayer_save_item_selector);
        activity.mFoldSaveTextView.setText(R.string.videoplayer_save_action_title);
        activity.mUnFoldSaveTextView.setText(R.string.videoplayer_save_action_title);
        // PlayerHandler reads this flag when deciding whether to show the online-playing prompt.
        activity.mIsFileSaved=false;
    }

    @Override
    public void onNegativeClick() {
        activity.tipDialog.dismiss();
    }
}
