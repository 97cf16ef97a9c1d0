/*
 * The wish to spin is kept apart from whether an animation is actually running. Each place that
 * starts the animation checks both that wish and visibility. One RotateAnimation is made lazily
 * and reused for every start. Detaching from the window drops the animation, and attaching again
 * restores it.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * An image that spins around its centre while it is "rotating", used as a busy indicator.
 * {@link #startRotate()} starts one full turn per second, repeated; {@link #stopRotate()} stops
 * it. Hiding the view pauses the spin and showing it again resumes it.
 */
public class RotateImageView extends ImageView {

    /**
     * With the linear interpolator the angle grows evenly, by 360 degrees per 1000 ms, which is
     * 0.36 degrees per millisecond.
     */
    private static final long TURN_DURATION_MS = 1000L;

    /**
     * This flag outlives hiding and detaching, so the spin can be resumed; only stopRotate clears
     * it.
     */
    private boolean mRotating;

    private RotateAnimation mAnimation;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startRotate() {
        mRotating = true;
        // While the view is not visible only the flag is set, and setVisibility(VISIBLE) or
        // onAttachedToWindow starts the spin later.
        if (getVisibility() == View.VISIBLE) {
            startAnimation(getRotateAnimation());
        }
    }

    public void stopRotate() {
        mRotating = false;
        clearAnimation();
    }

    public boolean isRotating() {
        return mRotating;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Both INVISIBLE and GONE clear the animation but keep mRotating, which is how showing the
        // view again resumes the spin.
        if (visibility == View.VISIBLE && mRotating) {
            startAnimation(getRotateAnimation());
        } else if (visibility != View.VISIBLE) {
            clearAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // onAttachedToWindow restarts the spin if mRotating is still set.
        clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRotating && getVisibility() == View.VISIBLE) {
            startAnimation(getRotateAnimation());
        }
    }

    private RotateAnimation getRotateAnimation() {
        // Pivots of 0.5 relative to the view put the axis at its centre, and RESTART begins each
        // turn again from 0 degrees.
        if (mAnimation == null) {
            mAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mAnimation.setDuration(TURN_DURATION_MS);
            mAnimation.setInterpolator(new LinearInterpolator());
            mAnimation.setRepeatCount(Animation.INFINITE);
            mAnimation.setRepeatMode(Animation.RESTART);
        }
        return mAnimation;
    }
}
