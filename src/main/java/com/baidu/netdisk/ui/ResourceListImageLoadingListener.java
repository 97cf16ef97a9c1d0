/*
 * Image-loading callback for resource-list thumbnails that retries on failure: a failed load asks
 * the shared ImageLoader to display the stored URL into the stored ImageView with the stored
 * options again. The other callbacks do nothing.
 */
package com.baidu.netdisk.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class ResourceListImageLoadingListener implements ImageLoadingListener {
	final ResourceListAdapter adapter;
	final String url;
	final ImageView imageView;
	final DisplayImageOptions options;
    ResourceListImageLoadingListener(ResourceListAdapter adapter,String url, ImageView imageView,DisplayImageOptions options) {
        this.adapter = adapter;
        this.url = url;
        this.imageView = imageView;
        this.options = options;
    }
    public void onLoadingCancelled(String imageUri, View view) {
    }
    public void onLoadingComplete(String imageUri, View view, Bitmap arg0) {
    }
    public void onLoadingFailed(String imageUri, View view, FailReason arg0) {
        // The retry uses the captured url field, not imageUri, so it reloads the address this
        // listener was built with.
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
    public void onLoadingStarted(String imageUri, View view) {
    }
}
