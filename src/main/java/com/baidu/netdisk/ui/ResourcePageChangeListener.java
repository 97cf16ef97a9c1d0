/*
 * Keeps the page-index dots in step with the hot-resource pager.
 */
package com.baidu.netdisk.ui;

import android.support.v4.view.ViewPager;

class ResourcePageChangeListener implements ViewPager.OnPageChangeListener {
	final ResourceLauncherActivity activity;
	ResourcePageChangeListener(ResourceLauncherActivity activity){
		this.activity = activity;
	}
	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void onPageSelected(final int arg0) {
		// Pager positions wrap onto the real views; for example, page 9 with 4 views selects index
		// 1. A view count of 0 throws ArithmeticException.
		int realIndex = arg0 % activity.mHotResourceViewPagerAdapter.getViewCount();
		activity.mHotResourcePageIndexView.selectedIndexView(realIndex);
	}
}
