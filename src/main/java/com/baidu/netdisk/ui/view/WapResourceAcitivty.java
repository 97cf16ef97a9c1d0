package com.baidu.netdisk.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.io.ErrorCode;
import com.baidu.netdisk.ui.animation.TransferScaleAnimator;
import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.ui.presenter.WapResourcePresenter;
import com.baidu.netdisk.ui.widget.EditContentDialog;
import com.baidu.netdisk.ui.widget.HotResourceTitleView;
import com.baidu.netdisk.ui.widget.LengthLimitedEditText;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.net.MalformedURLException;
import java.net.URL;

public class WapResourceAcitivty extends BaseActivity {

    private static final String TAG = "WapResourceAcitivty";

    /**
     * fomatUrl prepends this prefix when a URL has neither an http nor an https scheme.
     */
    private static final String HTTP_PREFIX = "http://";

    // title参数
    private static final String TITLE       = "title";

    // url参数
    private static final String URL         = "url";

    // 每个fack文件的大小
    private static final int    FACK_FILE_SIZE      = 5 * 1024 * 1024;

    /**
     * The package-private fields are reachable from the listener classes in this package.
     */
    HotResourceTitleView mTitleView;

    private String mTitle;

    private String mUrl;

    WebView              mWebView;

    WapResourcePresenter mPresenter;

    /**
     * This field is static, so the last site opened by any instance is shared and outlives this
     * activity; initView sets it.
     */
    static String mCurrentWapSite = "";

    ImageButton mWebViewButtonBack;

    ImageButton mWebViewButtonForward;

    private ImageButton mWebViewButtonRefresh;

    EditContentDialog mEditContentDialog;

    View mWapLoadingView;

    AnimationDrawable mLoadingAnimDrawable;

    LinearLayout mWapLoadFailed;

    boolean mIsLoadResource;

    /**
     * This duration is passed to the scale animation in onTransferScaleAnimStart.
     */
    private static final long TRANSFER_ANIM_TIME = 800;

    private ImageView mAnimImage;

    @Override
    protected int getLayoutId() {
        return R.layout.wap_resource_activity;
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
        // mTitleView stays null when initView found no extras; in that case no listeners are
        // attached.
        if (mTitleView == null) {
            return;
        }
        mTitleView.setBackBtnClick(new WapActionClickListener(this));
        mTitleView.setFavoriteBtnClick(new WapOfflineNavClickListener(this));
        mWapLoadFailed.setOnClickListener(new WapReloadClickListener(this));
        mWebView.setDownloadListener(new WapDownloadListener(this));
        mWebView.setOnLongClickListener(new WapLongClickListener(this));
        mWebViewButtonBack.setOnClickListener(new WapGoBackClickListener(this));
        mWebViewButtonForward.setOnClickListener(new WapGoForwardClickListener(this));
        mWebViewButtonRefresh.setOnClickListener(new WapReloadButtonClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置Activity无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested before super.onCreate, because Android requires window
        // features to be requested before content is added.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(Context context) {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            NetdiskLog.e(TAG, "bundle == null");
            // Without extras the activity finishes, and every view field stays null.
            finish();
        } else {
            mTitle = bundle.getString(TITLE);
            mUrl = bundle.getString(URL);

            mPresenter = new WapResourcePresenter(this);
            mCurrentWapSite = mUrl;
            NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Resource_Site_Click", mUrl);
            mTitleView = (HotResourceTitleView)findViewById(R.id.title_root);
            mTitleView.setTitleText(mTitle);
            mTitleView.showFavoriteBtn();
            // The receiver registered here is unregistered in onDestroy.
            mTitleView.registerRefreshTagReceiver();

            mWebView = (WebView)findViewById(R.id.webView);
            mWebViewButtonBack = (ImageButton)findViewById(R.id.webview_button_back);
            mWebViewButtonForward = (ImageButton)findViewById(R.id.webview_button_forward);
            mWebViewButtonRefresh = (ImageButton)findViewById(R.id.webview_button_refresh);
            mWapLoadingView = findViewById(R.id.wap_loading_view);
            // This cast requires the loading_anim image to hold an AnimationDrawable.
            mLoadingAnimDrawable = (AnimationDrawable)((ImageView)findViewById(R.id.loading_anim)).getDrawable();
            mWapLoadFailed = (LinearLayout)findViewById(R.id.wap_load_error);
            mAnimImage = (ImageView) findViewById(R.id.wap_transfer_scale_image);

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            // 开启 DOM storage API 功能
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            // 设置缓存模式
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 开启插件
            webSettings.setPluginState(WebSettings.PluginState.ON);
            // 开启 database storage API 功能
            webSettings.setDatabaseEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLoadsImagesAutomatically(false);

            // 开启 Application Caches 功能
            webSettings.setAppCacheEnabled(true);
            // The app cache limit is 10 * 1024 * 1024 = 10,485,760 bytes.
            webSettings.setAppCacheMaxSize(10 * 1024 * 1024);
            // 设置Application Caches 缓存目录
            webSettings.setAppCachePath(this.getDir("cache", Context.MODE_PRIVATE).getPath());
            // 设置 database storage 目录
            webSettings.setDatabasePath(this.getDir("database", Context.MODE_PRIVATE).getPath());
            //允许文件系统
            webSettings.setAllowFileAccess(true);
            // 设置渲染优先级
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            // 允许JS自动打开窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

            mWebView.setWebViewClient(new WapWebViewClient(this));
            // The url extra must be non-null, since fomatUrl calls startsWith on it.
            mWebView.loadUrl(fomatUrl(mUrl));
            mWebView.requestFocus();
            setTitle(mTitle);
        }
    }

    /**
     * Does nothing if the views were never set up, and plays no animation when the favorite
     * button's location is null. The pair's first and second values are the target coordinates
     * passed to the animator.
     */
    final void onTransferScaleAnimStart() {
        if (mAnimImage == null || mTitleView == null) {
            return;
        }
        mAnimImage.setVisibility(View.VISIBLE);
        // 获取「收藏」按钮的视图坐标
        Pair<Integer, Integer> favBtnLocation = mTitleView.getFavBtnLocation();
        if (favBtnLocation != null) {
            TransferScaleAnimator animator = new TransferScaleAnimator();
            animator.playScaleAnimation(mAnimImage, TRANSFER_ANIM_TIME, favBtnLocation.first, favBtnLocation.second);
        }
    }

    private String fomatUrl(String url) {
        if (!url.startsWith(HTTP_PREFIX) && !url.startsWith("https://")) {
            return HTTP_PREFIX + url;
        } else {
            return url;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTitleView.refreshFavBtnTag();
    };

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first; it leaves the activity only when there is
        // no page to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Leaves the activity at once, without walking the page history as the Back key does. The
     * title's back button uses this.
     */
    final void leavePage() {
        super.onBackPressed();
    }

    @Override
    public void navigate(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // CLEAR_TOP clears any activities above an existing instance of the target class in the
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The dialog and its button texts are built once and reused. Each call binds fresh button
     * listeners to this URL and file size, so an earlier link's listeners are replaced.
     */
    final void buildSave2BaiduYunDialog(String sourceDownloadUrl, final long fileSize) {
        if (mEditContentDialog == null) {
            mEditContentDialog = EditContentDialog.build(this);
            mEditContentDialog.setRightBtnText(R.string.download_2_local);
            mEditContentDialog.setLeftBtnText(R.string.save_to_netdisk);
            mEditContentDialog.setTitle(R.string.get_resource);
        }
        URL downloadUrl = null;
        try {
            downloadUrl = new URL(sourceDownloadUrl);
        } catch (MalformedURLException e) {
            NetdiskLog.w(TAG, "", e);
        }
        // A malformed URL is only logged, and no dialog is shown.
        if (downloadUrl == null) {
            return;
        }
        // The name comes from the percent-decoded URL path, so escapes such as %20 are already
        // spaces when the name reaches the download listener.
        String fileName = PathUtils.getFileName(Uri.decode(downloadUrl.getPath()));
        LengthLimitedEditText editText = mEditContentDialog.getEditText();
        mEditContentDialog.setRightBtnOnClickListener(new ResourceDownloadClickListener(this, fileName, sourceDownloadUrl, fileSize));
        mEditContentDialog.setLeftBtnOnClickListener(new ResourceResetClickListener(this, editText, sourceDownloadUrl));
        mEditContentDialog.show();
        // The edit field is hidden after show, but the left button's listener still receives it.
        editText.setVisibility(View.GONE);
        mWebView.reload();
    }

    /**
     * Returns the current history entry as (title, url), with the title first despite the method's
     * name.
     */
    final  Pair<String, String> getCurrentTitleUrl() {
        WebBackForwardList backforwardList = null;
        WebHistoryItem item = null;
        int count = 0;
        String currentUrl = null;
        String title = null;

        backforwardList = mWebView.copyBackForwardList();
        // Takes the current history entry. With a null or empty list, both values in the pair are
        // null.
        if (null != backforwardList && 0 < (count = backforwardList.getSize())) {
            item = backforwardList.getCurrentItem();
        }
        if (null != item) {
            currentUrl = item.getUrl();
            title = item.getTitle();
            NetdiskLog.d(TAG,"title=" + item.getTitle());
            NetdiskLog.d(TAG ,"currentUrl=" + currentUrl);
        }
        return new Pair<String, String>(title, currentUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // If initView ended early the WebView was never created, so teardown is skipped.
        if (mWebView == null) {
            super.onDestroy();
            return;
        }
        // 销毁WebView
        mWebView.setVisibility(View.GONE);
        // The client and download listener are detached before destroy, so the WebView cannot call
        // back into this activity; the field is nulled after destroy.
        mWebView.setWebViewClient(null);
        mWebView.setDownloadListener(null);
        mWebView.clearCache(false);
        mWebView.clearView();
        mWebView.clearFormData();
        mWebView.clearHistory();
        mWebView.clearMatches();
        mWebView.clearSslPreferences();
        mWebView.freeMemory();
        mWebView.destroy();
        mWebView = null;
        mPresenter = null;
        mTitleView.unRegisterRefreshTagReceiver();
        super.onDestroy();
    };

    @Override
    public void showSuccess(int resId) {
    }

    @Override
    public void showError(int errno) {
        // Codes from 36003 to 36008 show the not-logged-in toast. Codes from 36021 to 36024 show a
        // dialog with the mapped text, or nothing if the activity is being destroyed, and other
        // codes show the mapped text as a toast. For example, 36005 gives the login toast and
        // 36022 gives the dialog.
        if (errno >= 36003 && errno <= 36008) {
            ToastUtils.showToastById(R.string.not_login_or_account_not_exist);
        } else {
            int resId = getErrorResId(errno);
            if (errno >= 36021 && errno <= 36024) {
                if (!isDestroying()) {
                    DialogBuilder builder = new DialogBuilder();
                    builder.showSimpleDialogFromResources(this, R.string.wifi_dialog_tips, resId, R.string
                            .button_iknow);
                } else {
                    return;
                }
            } else {
                ToastUtils.showToastById(resId);
            }
        }
    }

    private int getErrorResId(int errno) {
        // Every branch replaces the -1, and unknown codes fall through to the generic transfer
        // error text.
        int resId = -1;
        switch (errno) {
            case ErrorCode.ERROR_TRANSFER_FILE_AREADY_EXIST:
                resId = R.string.transfer_error_file_already_exist;
                break;
            case ErrorCode.ERROR_TRANSFER_NO_MORE_STORAGE:
                resId = R.string.transfer_error_no_storage;
                break;
            case ErrorCode.ERROR_INTERNAL_SERVER_ERROR:
                resId = R.string.internal_server_error;
                break;
            case ErrorCode.ERROR_STORAGE_EXCEED_LIMIT:
                resId = R.string.storage_exceed_limit;
                break;
            case ErrorCode.ERROR_OBJECT_NOT_EXIST:
                resId = R.string.object_not_exists;
                break;
            case ErrorCode.ERROR_TOO_MANY_TASK:
                resId = R.string.too_many_tasks;
                break;
            case ErrorCode.ERROR_TASK_NOT_FOUND:
                resId = R.string.task_was_not_found;
                break;
            case ErrorCode.ERROR_INVALID_TORRENT:
                resId = R.string.invalid_torrent;
                break;
            case ErrorCode.ERROR_INVALID_URL:
                // 无效的资源链接
                resId = R.string.invalid_source_url;
                break;
            // All four concurrency and quota codes share one message.
            case ErrorCode.ERROR_USER_NOT_VIP_AND_EXCEED_CONCURRENCY:
            case ErrorCode.ERROR_USER_IS_VIP_AND_EXCEED_CONCURRENCY:
            case ErrorCode.ERROR_USER_NOT_VIP_AND_EXCEED_QUOTA:
            case ErrorCode.ERROR_USER_IS_VIP_AND_EXCEED_QUOTA:
                resId = (R.string.offline_exceed_concurrency);
                break;
            default:
                resId = R.string.transfer_error;
                break;
        }
        return resId;
    }

    @Override
    public void showError(String message) {
        // Both string overloads show the message with the application context rather than the
        // activity.
        ToastUtils.showToastOnUiThread(getApplicationContext(), message);
    }

    @Override
    public void showSuccess(String message) {
        ToastUtils.showToastOnUiThread(getApplicationContext(), message);
    }

    /**
     * The keys match the ones initView reads, so a bundle from here supplies both the title and
     * the URL.
     */
    public static Bundle createBundle(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putString(URL, url);
        return bundle;
    }
}
