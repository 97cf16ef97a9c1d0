/*
 * ViewPager whose touch interception can be switched off, so a child view can take gestures such
 * as pinch zoom without the pager stealing them. Any exception thrown by the normal interception
 * is logged and treated as not intercepting.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.baidu.netdisk.util.NetdiskLog;

/**
 * 用于解决滑动手势与缩放手势事件冲突的类处理类
 * 
 */
public class ImageViewPager extends ViewPager {
    private static final String TAG = "ImageViewPager";

    private boolean mWillInterecpt = true;

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewPager(Context context, GestureDetector gestureDetector,
            ScaleGestureDetector scaleGestureDetector) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = false;
        // When interception is off, this returns false, so every event goes to the child.
        if (mWillInterecpt)
            try {
                flag = super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                // A failing interception returns false, leaving the event with the child instead
                // of crashing the touch dispatch.
                NetdiskLog.e(TAG, e.getMessage(), e);
            }

        return flag;
    }

    public void setTouchIntercept(boolean flag) {
        NetdiskLog.d(TAG, "setTouchIntercept:" + flag);
        this.mWillInterecpt = flag;
    }
}
