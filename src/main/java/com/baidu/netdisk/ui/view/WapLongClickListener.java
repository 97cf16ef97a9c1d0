/*
 * Long-press handler for the web page. When the press lands on an image hit with a non-empty URL,
 * it offers the save dialog for that URL, unless the activity is being torn down.
 */
package com.baidu.netdisk.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.baidu.netdisk.util.NetdiskLog;

class WapLongClickListener implements View.OnLongClickListener {
    final WapResourceAcitivty activity;

    WapLongClickListener(WapResourceAcitivty wapResourceAcitivty) {
        this.activity = wapResourceAcitivty;
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        // The hit test describes the element last touched in the WebView. It may be null, and its
        // extra may be empty.
        WebView.HitTestResult result = this.activity.mWebView.getHitTestResult();
        if (result != null) {
            String url = result.getExtra();
            if (!TextUtils.isEmpty(url)) {
                NetdiskLog.debug("WapResourceAcitivty", "onLongClick url=" + url);
                int type = result.getType();
                // image or image-anchor hit
                if (type == 8 || type == 5) {
                    NetdiskLog.debug("WapResourceAcitivty", "image url=" + url);
                    if (!this.activity.isDestroying()) {
                        // Passes a fixed length, whereas the download path passes the reported
                        // content length.
                        this.activity.buildSave2BaiduYunDialog(url, 5242880L);
                    }
                }
            }
        }
        // Returns true in every case, so the default long-click handling never runs, even when no
        // dialog was shown.
        return true;
    }
}
