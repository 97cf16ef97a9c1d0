/*
 * Universal Image Loader listener that retries a failed load with a second address. When any load
 * fails, it asks the shared ImageLoader to show the stored url in the stored ImageView with the
 * stored options. Start, complete and cancel events are ignored.
 */
package com.baidu.netdisk.module.toolbox;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class FallbackImageLoadingListener implements ImageLoadingListener {
        final StrengthenAppList host;
        final String url;
        final ImageView imageView;
        final DisplayImageOptions options;

        FallbackImageLoadingListener(StrengthenAppList host, String url, ImageView imageView,
                DisplayImageOptions options) {
            this.host = host;
            this.url = url;
            this.imageView = imageView;
            this.options = options;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // do nothing
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // The failing imageUri is ignored, and the retry always uses the url given at
            // construction. This listener is not passed to the retry, so a second failure does not
            // come back here and cannot loop.
            ImageLoader.getInstance().displayImage(this.url, this.imageView, this.options);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // do nothing
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // do nothing
        }
    }
