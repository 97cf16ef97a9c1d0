/*
 * Confirm callback that starts the video player with the stored list and play flag and then
 * finishes the hosting activity. Cancelling does nothing.
 */
package com.baidu.netdisk.ui.view;

import com.baidu.netdisk.plugin.videoplayer.VideoPlayerActivity;
import com.baidu.netdisk.ui.manager.DialogCtrListener;

import java.util.ArrayList;

class VideoPlayerListener implements DialogCtrListener {
    final ArrayList list;
    final boolean playFlag;
    final CopyByUserFragmentView view;

    VideoPlayerListener(CopyByUserFragmentView view, ArrayList list, boolean playFlag) {
        this.view = view;
        this.list = list;
        this.playFlag = playFlag;
    }

    @Override // com.baidu.netdisk.ui.manager.DialogCtrListener
    public void onConfirm() {
        VideoPlayerActivity.startVideoPlayerActivity(this.view.getActivity(), this.list, null, this.playFlag, 1);
        // Finishing after the start call leaves the player on screen and removes the current
        // activity from the back stack.
        this.view.getActivity().finish();
    }

    @Override // com.baidu.netdisk.ui.manager.DialogCtrListener
    public void onCancel() {
    }
}
