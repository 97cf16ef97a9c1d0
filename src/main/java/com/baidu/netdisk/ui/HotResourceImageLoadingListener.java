/*
 * Image-loading callback for hot-resource images that retries on failure: when a load fails, it
 * asks the shared ImageLoader to display the stored URL into the stored ImageView with the stored
 * options again. Every other callback does nothing.
 */
package com.baidu.netdisk.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class HotResourceImageLoadingListener implements ImageLoadingListener{
	final ResourceLauncherActivity activity;
	final String url;
	final ImageView imageView;
	final DisplayImageOptions options;
	HotResourceImageLoadingListener(ResourceLauncherActivity activity,String url, ImageView imageView,DisplayImageOptions options) {
		this.activity = activity;
		this.url = url;
		this.imageView = imageView;
		this.options = options;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap arg0) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason arg0) {
		// The retry uses the captured url field, not imageUri, so it reloads whatever address this
		// listener was built with.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}
}
