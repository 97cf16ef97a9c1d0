/*
 * Animation listener that FlipViewRunnable installs on the pager's rotation; it clears the pager's
 * isAnimationDoing flag when the animation ends and ignores start and repeat events.
 */
package com.baidu.netdisk.ui.widget;

import android.view.animation.Animation;

final class AnimationDoneListener implements Animation.AnimationListener {

    final LoginRegisterPagerView pagerView;

    AnimationDoneListener(LoginRegisterPagerView pagerView) {
        this.pagerView = pagerView;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Cleared only at the end, so the flag stays set for the whole rotation.
        pagerView.isAnimationDoing = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
