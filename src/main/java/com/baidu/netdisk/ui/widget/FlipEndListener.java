/*
 * Animation listener that, when an animation ends, posts a FlipViewRunnable for its page index to
 * the pager, so the view swap and next rotation run after this callback returns.
 */
package com.baidu.netdisk.ui.widget;

import android.view.animation.Animation;

final class FlipEndListener implements Animation.AnimationListener {

    final LoginRegisterPagerView pagerView;

    private final int pageIndex;

    FlipEndListener(LoginRegisterPagerView pagerView, int pageIndex) {
        this.pagerView = pagerView;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        pagerView.post(new FlipViewRunnable(pagerView, pageIndex));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
