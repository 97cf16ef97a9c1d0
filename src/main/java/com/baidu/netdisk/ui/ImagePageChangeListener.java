/*
 * Reacts to paging in the image viewer. On each selected page it logs two statistics events,
 * updates the title, asks the preview loader for that position and resets neighbours, while any
 * scroll hides the image tools. Loaded previews flow back through ImagePreviewLoadListener and
 * ImagePreviewUpdateRunnable into the pager adapter.
 */
package com.baidu.netdisk.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
	final ImagePagerActivity activity;

	ImagePageChangeListener(ImagePagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		NetdiskStatisticsLog.logEvent("DTImagePreview");
		NetdiskStatisticsLog.logEvent("open_image_file");
		
		activity.initPageTitle(position);
		// When there is no loader, pages keep their current bean list.
		if(activity.imagePreviewBeanLoader != null){
			activity.imagePreviewBeanLoader.loadPreviews(position, 
					new ImagePreviewLoadListener(this));
		}
		activity.resetNeighbor();
		NetdiskLog.debug("ImagePagerActivity", "onPageSelected position:" + position + " currentItem:"
				+ activity.mPager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		activity.mImageTools.setVisibility(View.GONE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
