/*
 * Click handler that reloads the current page in the activity's WebView, which runs the client's
 * page start and finish callbacks again.
 */
package com.baidu.netdisk.ui.view;

import android.view.View;

class WapReloadButtonClickListener implements View.OnClickListener {
    final WapResourceAcitivty activity;

    WapReloadButtonClickListener(WapResourceAcitivty wapResourceAcitivty) {
        this.activity = wapResourceAcitivty;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.mWebView.reload();
    }
}
