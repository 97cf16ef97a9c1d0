/*
 * Runs on the UI thread to give a freshly loaded bean list to the pager's adapter and notify it,
 * which rebuilds every page. It assumes the pager's adapter is an ImagePagerAdapter.
 */
package com.baidu.netdisk.ui;

import java.util.List;

class ImagePreviewUpdateRunnable implements Runnable {
	final ImagePreviewLoadListener loadListener;
	final List beans;

	ImagePreviewUpdateRunnable(ImagePreviewLoadListener loadListener, List beans) {
		this.loadListener = loadListener;
		this.beans = beans;
	}

	@Override
	public void run() {
		ImagePagerAdapter adapter = (ImagePagerAdapter) loadListener.pageChangeListener.activity.mPager
				.getAdapter();
		adapter.setBeans(beans);
		adapter.notifyDataSetChanged();
	}
}
