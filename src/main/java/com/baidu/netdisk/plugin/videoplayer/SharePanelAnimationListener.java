package com.baidu.netdisk.plugin.videoplayer;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the folding of the player's share panel: once the dismiss animation of the unfolded share
 * bar has run, that bar is hidden and the folded share button comes back.
 */
class SharePanelAnimationListener implements Animation.AnimationListener {

    final VideoPlayerActivity activity;

    SharePanelAnimationListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.mRightControllerUnfoldBarLayout != null) {
            activity.mRightControllerUnfoldBarLayout.setVisibility(View.GONE);
        }
        if (activity.mRightControllerFoldBarLayout != null) {
            activity.mRightControllerFoldBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
