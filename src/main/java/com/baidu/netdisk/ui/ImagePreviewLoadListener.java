/*
 * Receives loaded preview beans and hands them to an ImagePreviewUpdateRunnable through
 * runOnUiThread. That call runs it at once on the UI thread or posts it there from any other
 * thread, so the pager adapter only changes on the main thread. The position argument is not used.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.util.openfile.BaseImagePreviewBeanLoader.ImagePreviewBeanLoaderListener;
import com.baidu.netdisk.util.openfile.ImagePreviewBean;

import java.util.List;

class ImagePreviewLoadListener implements
		ImagePreviewBeanLoaderListener {
	final ImagePageChangeListener pageChangeListener;

	ImagePreviewLoadListener(ImagePageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	@Override
	public void onPreviewsLoaded(int position,
			List<ImagePreviewBean> beans) {
		pageChangeListener.activity.runOnUiThread(new ImagePreviewUpdateRunnable(this,beans));
	}
}
