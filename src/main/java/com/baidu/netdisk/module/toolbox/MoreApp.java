/*
 * Shows a web page of recommended apps. It hides the window title, sets up the common title bar
 * with a back action that finishes the activity, and in initParam loads the pan host's
 * "/wap/client/recommend" path into a WebView with JavaScript enabled. The init methods override
 * BaseActivity hooks. initParam dereferences the WebView found in initView, so initView must be
 * called first.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper.OnFilePickActivityTitleListener;
import com.baidu.netdisk_ss.R;

/**
 * 更多应用
 *
 */
public class MoreApp extends BaseActivity implements
        OnFilePickActivityTitleListener {

    private static final String TAG = "MoreApp";
    private WebView mMoreAppWap;
    private CommonTitleBarHelper mTitleManager;

    @Override
    protected void onCreate(Bundle arg0) {
        // Called before super.onCreate because Android accepts window features only before content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(arg0);
        initTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_app;
    }

    private void initTitle() {
        // Created lazily, so repeated calls reuse one helper.
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }
        mTitleManager.setAlbumText(R.string.title_more_app);
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();
    }

    @Override
    protected void initView(Context context) {
        mMoreAppWap = (WebView) findViewById(R.id.more_app_wap);
    }

    @Override
    protected void initParam(Context context) {
        WebSettings webSettings = mMoreAppWap.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // The path is appended straight to the host, so getPanHost must return a value without a
        // trailing slash to avoid a double slash.
        mMoreAppWap.loadUrl(com.baidu.netdisk.util.ApiUrls.getPanHost() + "/wap/client/recommend");
    }

    @Override
    protected Handler initHandler() {
        // This screen posts no messages, so no handler is supplied.
        return null;
    }

    @Override
    protected void initListener(Context context) {
    }

    @Override
    public void onSelectAllBtnClick() {

    }

    @Override
    public void onBackClick() {
        finish();
    }

}
