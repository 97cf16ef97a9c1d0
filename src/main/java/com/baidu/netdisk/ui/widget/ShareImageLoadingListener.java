/*
 * Image-loading listener that finishes sharing a video or image link. It dismisses the callback's
 * progress dialog on failure, success and cancel alike. It shares with the loaded bitmap on
 * success and with the link alone on failure; on cancel nothing is shared.
 */
package com.baidu.netdisk.ui.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class ShareImageLoadingListener implements ImageLoadingListener {

    final ShareLinkCallback callback;

    final String path;

    final String link;

    ShareImageLoadingListener(ShareLinkCallback callback,
                              String path, String link) {
        this.callback = callback;
        this.path = path;
        this.link = link;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        callback.dialog.dismiss();
        NetdiskLog.debug("FileListFragment", "onLoadingFailed::");
        // Uses the overload without a bitmap, so a failed thumbnail still lets the share go ahead.
        callback.fragment.shareLink(callback.path, callback.fileId,
                callback.fileType, callback.imageUrl, path, link);

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        callback.dialog.dismiss();
        // The bitmap overload receives the link and image but not this listener's own path.
        callback.fragment.shareLink(callback.path, callback.fileId,
                callback.fileType, callback.imageUrl, link, loadedImage);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        callback.dialog.dismiss();
    }
}
