/*
 * Answers the play-prepare dialog. Positive sets mDialogStatus to 3 and runs doPreparePlay only
 * when shouldPreparePlay is false. Negative sends what=2 to mUIHandler, which PlayerHandler
 * handles by releasing the player and finishing.
 */
package com.baidu.netdisk.plugin.videoplayer;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

class PlayPrepareDialogListener implements DialogCtrListener {
    final VideoPlayerActivity activity;
    final boolean shouldPreparePlay;

    PlayPrepareDialogListener(VideoPlayerActivity activity, boolean shouldPreparePlay) {
        this.activity = activity;
        this.shouldPreparePlay = shouldPreparePlay;
    }

    @Override
    public void onPositiveClick() {
        activity.mDialogStatus=3;
        if (!shouldPreparePlay){
            activity.doPreparePlay();
        }
    }

    @Override
    public void onNegativeClick() {
        activity.mUIHandler.sendEmptyMessage(2);
    }
}
