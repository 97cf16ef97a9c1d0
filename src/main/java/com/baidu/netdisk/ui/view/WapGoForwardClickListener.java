/*
 * Click handler for the page-forward button: it moves the activity's WebView one step forward in
 * its page history.
 */
package com.baidu.netdisk.ui.view;

import android.view.View;

class WapGoForwardClickListener implements View.OnClickListener {
    final WapResourceAcitivty activity;

    WapGoForwardClickListener(WapResourceAcitivty wapResourceAcitivty) {
        this.activity = wapResourceAcitivty;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.mWebView.goForward();
    }
}
