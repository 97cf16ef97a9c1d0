/*
 * Click handler that asks the activity's WebView to load its current page again.
 */
package com.baidu.netdisk.ui.view;

import android.view.View;

class WapReloadClickListener implements View.OnClickListener {
    final WapResourceAcitivty activity;

    WapReloadClickListener(WapResourceAcitivty wapResourceAcitivty) {
        this.activity = wapResourceAcitivty;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.mWebView.reload();
    }
}
