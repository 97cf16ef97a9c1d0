/*
 * Turns gestures on the image pager into calls on the owning activity. Drags go to its position
 * controller as scrolls of the current image view, a double tap asks the controller to zoom, and a
 * confirmed single tap calls changeFloatView. Flings are only logged and then left to the default
 * handling.
 */
package com.baidu.netdisk.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.netdisk.util.NetdiskLog;

class ImagePagerGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final ImagePagerActivity activity;

    ImagePagerGestureListener(ImagePagerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		NetdiskLog.i("ImagePagerActivity", "onScroll");
		NetdiskLog.d("ImagePagerActivity", "onScroll: dx=" + distanceX + " dy=" + distanceY +
				" currentScale:" + activity.mPositionController.getCurrentScale());
		// Both the start event and the current event go to the controller, so it works from the
		// whole drag; the per-call distances are only logged.
		activity.mPositionController.scroll(e1, e2, activity.getCurrentImageView());
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		NetdiskLog.d("ImagePagerActivity", "onSingleTapConfirmed::显示浮层");
		activity.changeFloatView();
		// Returning false leaves the tap unconsumed even after the float view has changed.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		NetdiskLog.i("ImagePagerActivity", "onFling");
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		NetdiskLog.i("ImagePagerActivity", "onDoubleTap");
		// The second argument tells the controller whether the current item is the original image.
		activity.mPositionController.doubleTapZoom(activity.getCurrentImageView(), activity.isCurrentItemOri());
		return true;
	}
}
