/*
 * Animates the pull-to-refresh header from one scroll offset to another over about 190 ms. It
 * reposts itself on a Handler and passes each new offset to target.setHeaderScroll. The first run
 * only records the start time. Later runs map the elapsed time through an accelerate-decelerate
 * curve, until the offset reaches mScrollToY or stop() is called.
 */
package com.baidu.netdisk.module.pullrefresh;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

final class SmoothScrollRunnable implements Runnable {
    private static final int ANIMATION_DURATION_MS = 190;
    /**
     * Despite the name, this is the delay between frames in milliseconds: 1000 / 60 is 16 in
     * integer math.
     */
    private static final int ANIMATION_FPS = 1000 / 60;
    private final Interpolator interpolator;
    private final int mScrollToY;
    private final int mScrollFromY;
    private final Handler handler;
    private boolean continueRunning;
    private long startTime;
    private int currentY;
    final PullToRefreshBase target;

    public SmoothScrollRunnable(PullToRefreshBase target, Handler handler, int fromY, int toY) {
        this.target = target;
        this.continueRunning = true;
        // -1 marks that no frame has run yet.
        this.startTime = -1L;
        // Starting at -1 means the first run's comparison with mScrollToY keeps the loop going,
        // unless the target itself is -1.
        this.currentY = -1;
        this.handler = handler;
        this.mScrollFromY = fromY;
        this.mScrollToY = toY;
        this.interpolator = new AccelerateDecelerateInterpolator();
    }

    public void run() {

        /**
         * Only set startTime if this is the first time we're starting,
         * else actually calculate the Y delta
         */
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        } else {

            /**
             * Elapsed time is normalized to the range 0..1000
             */
            long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / ANIMATION_DURATION_MS;
            // Clamping holds frames that arrive after 190 ms at the final offset instead of
            // overshooting it.
            normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

            // Example: from 0 to -100, halfway through (normalized 500) the curve gives 0.5, so
            // deltaY = round(100 * 0.5) = 50 and currentY = -50. At 1000 the curve gives 1, so
            // currentY lands exactly on mScrollToY, which ends the loop.
            final int deltaY = Math.round((this.mScrollFromY - this.mScrollToY)
                    * interpolator.getInterpolation(normalizedTime / 1000f));
            this.currentY = this.mScrollFromY - deltaY;
            target.setHeaderScroll(currentY);
        }

        // If we're not at the target Y, keep going...
        if (continueRunning && mScrollToY != currentY) {
            handler.postDelayed(this, ANIMATION_FPS);
        }
    }

    public void stop() {
        this.continueRunning = false;
        // Removing callbacks drops the frame already queued. Clearing the flag stops a run that is
        // executing now from posting another one.
        this.handler.removeCallbacks(this);
    }
}
