package com.baidu.netdisk.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller of the hot resource carousel's automatic page turns: every scroll takes the same fixed
 * time, whatever distance the pager asks for, so each turn runs at a calm, even pace.
 */
class AutoScrollTask extends Scroller {

    /** Duration of one automatic page turn, in milliseconds. */
    static final int SCROLL_DURATION = 800;

    private int scrollDuration = SCROLL_DURATION;

    AutoScrollTask(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    int getScrollDuration() {
        return scrollDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
