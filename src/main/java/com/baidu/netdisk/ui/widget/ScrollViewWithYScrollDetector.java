/*
 * A ScrollView that stops intercepting a gesture once its summed horizontal movement exceeds its
 * summed vertical movement, so children get sideways swipes while vertical drags still scroll.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView, only detect Y scrolling.
 */
public class ScrollViewWithYScrollDetector extends ScrollView {
	private final static String TAG = "ScrollViewWithYScrollDetector";
	private float mLastX = 0f;
	private float mLastY = 0f;
	private float mOffsetY = 0f;
	private float mOffsetX = 0f;

	public ScrollViewWithYScrollDetector(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mOffsetY = 0f;
			mOffsetX = 0f;
			
			mLastX = event.getX();
			mLastY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			float currentX = event.getX();
			float currentY = event.getY();
			
			float dx = Math.abs(currentX - mLastX);
			float dy = Math.abs(currentY - mLastY);
			
			mOffsetX += dx;
			mOffsetY += dy;
			
			mLastX = currentX;
			mLastY = currentY;
			
			// Absolute deltas are summed since touch down: moves of (5,2) then (4,3) total 9
			// against 5, so the event is left to the child.
			if(mOffsetX > mOffsetY)
				return false;
			break;
		}
		
		return super.onInterceptTouchEvent(event);
	}
}
