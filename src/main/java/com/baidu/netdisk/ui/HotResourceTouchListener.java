/*
 * Pauses the hot-resource carousel while the user drags it and resumes it afterwards, switching
 * the pager to the touch scroller during the drag.
 */
package com.baidu.netdisk.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

 class HotResourceTouchListener implements View.OnTouchListener {
	final ResourceLauncherActivity activity;
	final Scroller scroller;
	HotResourceTouchListener(ResourceLauncherActivity activity,
			Scroller scroller){
		this.activity = activity;
		this.scroller = scroller;
	}
	public boolean onTouch(View v, MotionEvent event) {
        // Dragging stops auto-advance and installs the touch scroller. Lifting the finger restarts
        // auto-advance. ACTION_CANCEL restarts it too.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
        	activity.stopHotResourceLoopTask();
        	activity.setScrollerForViewPager( scroller);
        } else if (event.getAction() == MotionEvent.ACTION_UP
        		|| event.getAction() == MotionEvent.ACTION_CANCEL) {
        	activity.startHotResourceLoopTask();
        }
        // Returning false leaves the event unconsumed, so the ViewPager still handles the drag
        // itself.
        return false;
    }
}
