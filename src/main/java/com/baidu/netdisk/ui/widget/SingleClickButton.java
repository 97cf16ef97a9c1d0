package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that takes one click at a time: a click within 500 ms of the last one taken is dropped,
 * so a quick double tap does not start the same action twice.
 */
public class SingleClickButton extends Button {

    private static final long MIN_CLICK_INTERVAL = 500L;

    private long mLastClickTime = 0L;

    public SingleClickButton(Context context) {
        super(context);
    }

    public SingleClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleClickButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0L && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        mLastClickTime = now;
        return super.performClick();
    }
}
