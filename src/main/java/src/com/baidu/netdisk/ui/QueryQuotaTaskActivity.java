/*
 * Shows the quota-task web page in a WebView under a common title bar. onCreate starts a
 * QuotaLoadTask for this activity, then loads the expansion URL, built by inserting the account's
 * BDUSS value into the template from ApiUrls. JavaScript is enabled and caching is off, and page
 * events go to QuotaWebViewClient.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper$OnFilePickActivityTitleListener;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk_ss.R;

/**
 * 查询赠送空间任务
 *
 */

public class QueryQuotaTaskActivity extends BaseActivity implements
        CommonTitleBarHelper$OnFilePickActivityTitleListener {
    WebView mContentView;
    TextView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate because Android requires window features to be set
        // before content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The background task starts before the page load. loadUrl uses mContentView, so initView
        // must already have run.
        new QuotaLoadTask(this).execute();
        loadUrl();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.query_quota_task_activity;
    }

    @Override
    protected void initView(Context context) {

        // 初始化title
        CommonTitleBarHelper  titleManager = new CommonTitleBarHelper (this);
        titleManager.setAlbumText(R.string.quota_task);
        titleManager.setOnFilePickActivityTitleListener(this);
        titleManager.change2UnspinnerMode();

        // 初始化view
        mContentView = (WebView) findViewById(R.id.wv_content);
        // QuotaWebViewClient is built with this activity and receives the page-loading callbacks.
        mContentView.setWebViewClient(new QuotaWebViewClient(this));

        WebSettings settings = mContentView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // 设置webview支持javascript
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each visit reload the page from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mLoadingView = (TextView) findViewById(R.id.tv_loading);
    }

    private void loadUrl() {
        String bduss = AccountUtils.getInstance().getBduss();

        String formatUrl = ApiUrls.getExpansionUrl();
        // String.format fills the template's placeholder with the BDUSS value, so a template with
        // one %s yields a URL that carries the session token.
        String url = String.format(formatUrl, bduss);
        mContentView.loadUrl(url);
    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    /**
     * Static entry point: logs query_quota_page_start, then starts this activity with an explicit
     * intent.
     */
    static void startActivity(Activity activity) {
        NetdiskStatisticsLog.logEvent("query_quota_page_start");
        Intent intent = new Intent(activity.getApplicationContext(), QueryQuotaTaskActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {

    }

}
