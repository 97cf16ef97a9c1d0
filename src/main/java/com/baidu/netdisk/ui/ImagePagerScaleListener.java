/*
 * Forwards pinch gestures to the image pager's position controller. It applies each step's scale
 * factor to the current image view and tells the controller when the pinch ends.
 */
package com.baidu.netdisk.ui;

import android.view.ScaleGestureDetector;

import com.baidu.netdisk.util.NetdiskLog;

class ImagePagerScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private final ImagePagerActivity activity;

    ImagePagerScaleListener(ImagePagerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		NetdiskLog.i("ImagePagerActivity", "onScale");
		// The factor is relative to the previous event, for example about 1.05 for a slight
		// spread, so the controller receives incremental factors.
		float scale = detector.getScaleFactor();
		NetdiskLog.d("ImagePagerActivity", "onScale scale:" + scale);
		activity.mPositionController.scale(scale, activity.getCurrentImageView());
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets the detector go on to deliver onScale events.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		NetdiskLog.i("ImagePagerActivity", "onScaleEnd");
		activity.mPositionController.finishScale(activity.getCurrentImageView());
	}
}
