/*
 * Shows the quota tasks page in a WebView. onCreate starts a QueryQuotaTask in the background and
 * loads a URL made by putting the current user name into the quota-task URL template. JavaScript
 * is on and caching is off, so each visit fetches the page again. The title bar's back button
 * closes the screen, and startActivity is the entry point that logs a statistics event before
 * launching.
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
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.UrlConfig;
import com.baidu.netdisk_ss.R;

/**
 * 
 * 获取 会员任务
 * 
 * 
 */

public class QueryQuotaTaskActivity extends BaseActivity implements CommonTitleBarHelper.OnFilePickActivityTitleListener {
    
    WebView mContentView;

    TextView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // loadUrl must come after super.onCreate because it needs mContentView, which initView
        // sets.
        new QueryQuotaTask(this).execute();
        loadUrl();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.query_quota_task_activity;
    }

    @Override
    protected void initView(Context context) {
        CommonTitleBarHelper titleManager = new CommonTitleBarHelper(this);
        titleManager.setAlbumText(R.string.quota_task);
        titleManager.setOnFilePickActivityTitleListener(this);
        titleManager.change2UnspinnerMode();
        mContentView = (WebView)findViewById(R.id.wv_content);
        // The client is given this activity, which lets it reach mLoadingView and the page state.
        mContentView.setWebViewClient(new QueryQuotaWebViewClient(this));
        WebSettings settings = mContentView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mLoadingView = (TextView)findViewById(R.id.tv_loading);
    }

    private void loadUrl() {
        String name = AccountUtils.getInstance().getUserName();
        // String.format puts the user name into the template's format specifier.
        String url = String.format(UrlConfig.getQuotaTaskUrl(), name);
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
     * 统计 获取会员任务的入口
     */
    static void startActivity(Activity activity) {
        // The event is logged on every launch through this entry point, before the screen opens.
        NetdiskStatisticsLog.logEvent("query_quota_page_start");
        activity.startActivity(new Intent(activity.getApplicationContext(), QueryQuotaTaskActivity.class));
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {
        
    }
}
