/*
 * Runs the second half of the pager's login/register flip. It swaps which child view is visible
 * and focused, then rotates the whole pager from edge-on (90 degrees) about its center. Page index
 * 101 selects the register view; any other index selects the login view. The AnimationDoneListener
 * it installs clears isAnimationDoing when the rotation ends.
 */
package com.baidu.netdisk.ui.widget;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.baidu.netdisk.ui.animation.AnimatorProxy;
import com.baidu.netdisk.ui.animation.Rotate3dAnimation;

final class FlipViewRunnable implements Runnable {

    private final int pageIndex;

    final LoginRegisterPagerView pagerView;

    public FlipViewRunnable(LoginRegisterPagerView pagerView, int index) {
        this.pagerView = pagerView;
        pageIndex = index;
    }

    @Override
    public void run() {
        // Find the center of the view

        final float centerX = pagerView.getWidth() / 2.0f;
        final float centerY = pagerView.getHeight() / 2.0f;
        Rotate3dAnimation rotation;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener clears the animating flag when the rotation ends
        if (pageIndex == 101) {
            // Pre-turns the register view by -180 degrees one time, so it does not appear mirrored
            // once the pager rotates on to 180.
            if (AnimatorProxy.wrap(pagerView.mRegisterView).getRotationY() == 0)
                AnimatorProxy.wrap(pagerView.mRegisterView).setRotationY(-180);
            pagerView.mLoginView.setVisibility(View.GONE);
            pagerView.mRegisterView.setVisibility(View.VISIBLE);
            pagerView.mRegisterView.requestFocus();
            pagerView.invalidate();
            // Turns from 90 to 180 for register and from 90 to 0 for login; fillAfter keeps the
            // final angle.
            rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false);
        } else {
            // Clears any animation still held by the register view before hiding it.
            pagerView.mRegisterView.clearAnimation();
            pagerView.mRegisterView.setVisibility(View.GONE);
            pagerView.mLoginView.setVisibility(View.VISIBLE);
            pagerView.mLoginView.requestFocus();
            pagerView.invalidate();
            rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
        }

        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        rotation.setAnimationListener(new AnimationDoneListener(pagerView));
        pagerView.startAnimation(rotation);
    }
}
