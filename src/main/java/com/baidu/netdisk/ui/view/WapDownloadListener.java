/*
 * WebView download hook. When the page starts a download, it logs the request and, if the activity
 * is still held and not being torn down, offers the save dialog for that URL with the reported
 * content length.
 */
package com.baidu.netdisk.ui.view;

import android.webkit.DownloadListener;

import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;

class WapDownloadListener implements DownloadListener {
    /**
     * A weak reference keeps the WebView's listener from holding a destroyed activity in memory.
     */
    private WeakReference<WapResourceAcitivty> activityRef;

    public WapDownloadListener(WapResourceAcitivty activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override // android.webkit.DownloadListener
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        NetdiskLog.debug("WapResourceAcitivty", "url = " + url + " userAgent = " + userAgent + " contentDisposition = " + contentDisposition + " mimetype = " + mimetype + " contentLength = " + contentLength);
        WapResourceAcitivty activity = this.activityRef.get();
        if (activity != null && !activity.isDestroying()) {
            activity.buildSave2BaiduYunDialog(url, contentLength);
        }
    }
}
