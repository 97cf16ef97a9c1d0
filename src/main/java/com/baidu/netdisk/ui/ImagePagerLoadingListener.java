/*
 * Drives the loading indicator and the target view for one pager page while the image loader fills
 * it. Start shows the spinner using the activity's rotation animation. Completion, failure and
 * cancellation each stop and hide the spinner. After that, failure shows a failure drawable, and
 * completion tags the image view with its page position and fades it in.
 */
package com.baidu.netdisk.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class ImagePagerLoadingListener implements ImageLoadingListener {
	private final ImagePagerAdapter adapter;
	/**
	 * Page index, written into the image view's tag only when the load succeeds.
	 */
	private final int position;
	private final ImageView loadingView;
	private final ImageView imageView;

	ImagePagerLoadingListener(ImagePagerAdapter adapter, ImageView loadingView, ImageView imageView,
	                          int position) {
		this.adapter = adapter;
		this.loadingView = loadingView;
		this.imageView = imageView;
		this.position = position;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		NetdiskLog.d("ImagePagerActivity", "onLoadingStarted ");
		// The rotation animation object comes from the activity, so every page's spinner uses the
		// same instance.
		loadingView.startAnimation(adapter.activity.mAnimationRotate);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		NetdiskLog.d("ImagePagerActivity", "onLoadingFailed failReason " + failReason);
		switch (failReason.getType()) {
			case IO_ERROR:
			case OUT_OF_MEMORY:
			case UNKNOWN:
				adapter.activity.getString(R.string.imagepager_error);
				break;
		}
		// Every end state clears the animation and hides the spinner, so no rotation keeps running
		// after loading stops.
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		imageView.setImageResource(R.drawable.pic_preview_bg_failure);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		NetdiskLog.d("ImagePagerActivity", "onLoadingComplete");
		imageView.setTag(position);
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(adapter.activity, R.anim.fade_in);
		// setAnimation only attaches the fade to the view, and the start call then begins it.
		imageView.setAnimation(anim);
		anim.start();
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		NetdiskLog.d("ImagePagerActivity", "onLoadingCancelled");
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
	}

}
