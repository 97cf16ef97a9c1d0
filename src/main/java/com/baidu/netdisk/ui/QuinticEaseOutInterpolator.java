package com.baidu.netdisk.ui;

import android.view.animation.Interpolator;

/**
 * An interpolator where the rate of change starts out quickly and
 * and then decelerates. Its rate of change is quintic.
 */
final class QuinticEaseOutInterpolator implements Interpolator {
    public float getInterpolation(float input) {
        // Computes (t-1)^5 + 1. For example, t=0 gives 0, t=0.5 gives 0.96875, and t=1 gives 1.
        return (input - 1.0f) * (input - 1.0f) * (input - 1.0f) * (input - 1.0f) * (input - 1.0f) + 1.0f;
    }
}
