/*
 * One auto-advance step: it installs the auto-scroll scroller, moves the hot-resource pager
 * forward one page with animation, then reposts the activity's loop task 3500 ms later so the
 * cycle continues.
 */
package com.baidu.netdisk.ui;

class HotResourceLoopRunnable implements Runnable {
	final ResourceLauncherActivity activity;
	final AutoScrollTask scroller;
	HotResourceLoopRunnable(ResourceLauncherActivity activity,
			AutoScrollTask scroller) {
		this.activity = activity;
		this.scroller = scroller;
	}

	public void run() {
		activity.setScrollerForViewPager(scroller);
		activity.mHotResourceViewPager.setCurrentItem(activity.mHotResourceViewPager.getCurrentItem() + 1, true);
		activity.mHandler.postDelayed(activity.mHotResourceLoopTask, 3500);		
	}
}
