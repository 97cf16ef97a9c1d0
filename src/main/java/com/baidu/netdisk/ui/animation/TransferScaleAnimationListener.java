package com.baidu.netdisk.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Shows the animated image while {@link TransferScaleAnimator}'s animation runs and hides it when
 * the animation ends, so it does not stay behind at the end point.
 */
class TransferScaleAnimationListener implements Animation.AnimationListener {

    final TransferScaleAnimator animator;

    private final ImageView view;

    TransferScaleAnimationListener(TransferScaleAnimator animator, ImageView view) {
        this.animator = animator;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
