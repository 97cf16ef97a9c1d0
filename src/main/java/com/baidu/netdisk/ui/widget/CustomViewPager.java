package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can stop paging by swipe (setScrollable) and stop taking touches at all
 * (setTouchable). Paging from code with setCurrentItem works either way.
 */
public class CustomViewPager extends ViewPager {

    private boolean mScrollable = true;

    private boolean mTouchable = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without scrolling a swipe does not change the page, but the pages still get their touches.
     */
    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    /**
     * Without touch every touch on the pager and its pages is swallowed.
     */
    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    public boolean isTouchable() {
        return mTouchable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!mTouchable) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mScrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrollable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
