/*
 * Moves an ImageView from a screen-centre offset to a target offset while shrinking it to half
 * size, with both running over one duration. A TransferScaleAnimationListener built from this
 * animator and the view is attached before the animation starts.
 */
package com.baidu.netdisk.ui.animation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.DeviceUtils;

/**
 * 传输时的缩放动画
 *
 */
public class TransferScaleAnimator
{

    /**
     * 缩放+位移动画
     *
     * @param view     执行动画的对象
     * @param duration 动画持续时间
     * @param left     位移终点的横向参考值（终点为其两倍）
     * @param top      动画结束后view的top
     */
    public void playScaleAnimation(ImageView view, long duration, int left, int top)
    {
        int mHeight = DeviceUtils.getScreenHeight();
        int mWidth = DeviceUtils.getScreenWidth();
        AnimationSet set = new AnimationSet(true);
        set.setDuration(duration);
        NetdiskLog.d(
            "TransferScaleViewController", "width=" + mWidth + " top=" + top);
        // Offsets are in pixels, relative to the view's own position. On a 1080x1920 screen with
        // left 100 and top 50, the view starts shifted by (540, 960) and ends shifted by (200,
        // 50): the horizontal end is double left, and the vertical end is top as given.
        TranslateAnimation translateAnimation =
            new TranslateAnimation(mWidth / 2, left * 2, mHeight / 2, top);
        translateAnimation.setDuration(duration);
        // No pivot is given, so the shrink is anchored at the view's top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f);
        scaleAnimation.setDuration(duration);
        set.addAnimation(translateAnimation);
        set.addAnimation(scaleAnimation);
        set.setAnimationListener(new TransferScaleAnimationListener(this, view));
        view.startAnimation(set);
    }
}
