/*
 * Swaps the quota page's loading view for its content view once the WebView reports a page
 * finished. This fires for every finished page, not just the first.
 */
package com.baidu.netdisk.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class QueryQuotaWebViewClient extends WebViewClient{
    
	final QueryQuotaTaskActivity activity;
	QueryQuotaWebViewClient(QueryQuotaTaskActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onPageFinished(WebView view, String url) {
    	
        super.onPageFinished(view, url);
        // 加载完成之后需要切换视图
        activity.mContentView.setVisibility(View.VISIBLE);
        activity.mLoadingView.setVisibility(View.GONE);
    }
}
