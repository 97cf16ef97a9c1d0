/*
 * Click handler for the page-back button: it moves the activity's WebView one step back in its
 * page history.
 */
package com.baidu.netdisk.ui.view;

import android.view.View;

class WapGoBackClickListener implements View.OnClickListener {
    final WapResourceAcitivty activity;

    WapGoBackClickListener(WapResourceAcitivty wapResourceAcitivty) {
        this.activity = wapResourceAcitivty;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.mWebView.goBack();
    }
}
