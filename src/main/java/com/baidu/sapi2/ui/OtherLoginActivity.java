/*
 * Runs a third-party sign-in inside a WebView and turns the server's callback page into a stored
 * account. initParam builds the login URL from the loginPlatform extra and configures the WebView
 * and title bar. After each page finishes, its HTML is sent back to Java through a JavaScript
 * interface on API 17 and later, or through a prompt caught by onJsPrompt on older versions, and
 * handleSource pairs it with the URL saved in onPageFinished. saveOtherAccount parses the auth
 * callback page into an AuthBean, then reloads login, finishes on error, or requests extra account
 * info whose ResultReceiver completes the login with RESULT_OK.
 */
package com.baidu.sapi2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.AccountThirdInfo;
import com.baidu.netdisk.io.parser.XmlParser;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.DailyActiveManager;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.util.List;

/**
 * 第三方登录页面
 */
public class OtherLoginActivity  extends BaseActivity implements
CommonTitleBarHelper.OnFilePickActivityTitleListener {
    private static final String TAG = "OtherLoginActivity";

    /**
     * API level 17 (Android 4.2) decides how page source is returned to Java.
     */
    private static final int VERSION_17 = 17;
    /**
     * Prompt message that marks a page-source hand-off on older platforms; onJsPrompt matches it.
     */
    private static final String SOURCE_PROMPT = "local_obj_showSource";
    private CommonTitleBarHelper mTitleManager;
    
    WebView mOtherLogin;
    TextView mOtherLoginLoadingText;
    /**
     * URL of the last finished page, written in onPageFinished and consumed once by handleSource;
     * guarded by the activity's monitor because bridge calls can arrive off the main thread.
     */
    String urls;

    /**
     * Static flag for other classes, set true on successful login; mFirstLogin below records
     * first_login only for type 2 and is never reset here.
     */
    public static boolean mOtherAccountLogin = false;
    private OtherLoginPresenter mOtherLoginPresenter;
    AuthBean mAuthBean = null;
    private String mLoginUrl;

    public static int mFirstLogin = 0;

    /**
     * Message 100011 comes from the result receiver when account info fails; it shows a
     * server-busy toast and closes.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            NetdiskLog.info(TAG, "msg id " + msg.what);
            switch (msg.what) {
                case 100011: //server busy
                    ToastUtils.showToast(NetDiskApplication.instance, R.string.server_busy);
                    finish();
                    break;
                default:
                    break;
            }
        };
    };
    
    /**
     * Code 1 copies type, first-login flag and passport name into mAuthBean when info has errno 0,
     * then stores the bean and completes login even if info is null or has an error. Code 2 takes
     * the server-busy path; other codes are ignored. Needs mAuthBean set by saveOtherAccount
     * before the request starts.
     */
    final ResultReceiver mGetAccountThirdInfoResultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);   
            switch (resultCode) {
                case 1:
                    AccountThirdInfo info = resultData.
                            getParcelable("com.baidu.netdisk.EXTRA_RESULT");
                    if(info !=null && info.errno ==0){
                        mAuthBean.accountType = String.valueOf(info.type);
                        if(info.type ==2 && info.first_login==1){
                            mFirstLogin = info.first_login;
                        }
                        mAuthBean.firstLogin = String.valueOf(info.first_login);
                        mAuthBean.passportUname = info.pass_name;
                    }
                    AccountUtils.getInstance().updateFromAuthBean(mAuthBean);
                    getAccountThirdInfoSuccess(mAuthBean);
                    break;
                case 2:
                    Message message = new Message();
                    message.what = 100011;
                    mHandler.sendMessage(message);
                    break;
                default:
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mOtherLoginPresenter = new OtherLoginPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.other_login_activity;
    }

    @Override
    protected void initView(Context context) {
        mOtherLogin = (WebView) findViewById(R.id.other_login_webview);
        mOtherLoginLoadingText = (TextView) findViewById(R.id.other_login_tv_loading);
    }

    /**
     * The login URL is a format string; the platform number is filled into it.
     */
    private String initLoginUrl(int loginPlatform) {
        return String.format(ApiUrls.getLoginUrl(), loginPlatform);
    }

    
    /**
     * The URL must exist before initWebView loads it; the title bar helper is created once and
     * reused.
     */
    @Override
    protected void initParam(Context context) {
        int loginPlatform = handleIntent(getIntent());
        NetdiskLog.debug(TAG, "initParam:loginPlatform:" + loginPlatform);

        mLoginUrl = initLoginUrl(loginPlatform);

        initWebViewSettings(mOtherLogin);
        initWebView(mOtherLogin, mLoginUrl);
        
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }
        mTitleManager.setAlbumText(initTitle(loginPlatform));
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();
    }

    /**
     * Maps platform numbers 1, 15 and 2 to their title strings; any other value gets an empty
     * title.
     */
    private String initTitle(int loginPlatform) {
        String title = "";
        switch (loginPlatform) {
            case 1:
                title = getString(R.string.other_login_ostype_renren);
                break;
            
            case 15:
                title = getString(R.string.other_login_ostype_qq);
                break;
                
            case 2:
                title = getString(R.string.other_login_ostype_sina);
                break;
            
            default:
                break;
        }
        
        return title;
    }
    
    private void initWebViewSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every login visit fetch fresh pages.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private void initWebView(WebView webView, String url) {
        // The object bridge is registered only from API 17; older versions return the source
        // through a prompt instead.
        if (!isBelowSDK42()) {
            webView.addJavascriptInterface(new Object() {
                public void showSource(String html) {
                    handleSource(html);
                }
            }, "local_obj");
        }
        
        webView.setWebViewClient(new WebViewClient() {
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	showLaoding();
                NetdiskLog.verbose(TAG, "shouldOverrideUrlLoading:" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                NetdiskLog.verbose(TAG, "onPageStarted:" + url);
                showLaoding();
            }

            // Saves the URL before requesting the HTML so handleSource can pair them, then injects
            // script that wraps the html element's inner HTML in head tags and sends it through
            // the bridge or the prompt.
            @Override
            public void onPageFinished(WebView view, String url) {
                synchronized (OtherLoginActivity.this) {
                    urls = url;
                }
                super.onPageFinished(view, url);
                mOtherLoginLoadingText.setVisibility(View.GONE);
                mOtherLogin.setVisibility(View.VISIBLE);
                NetdiskLog.verbose(TAG, "onPageFinished:" + url);
                String source = "'<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>'";
                view.loadUrl(isBelowSDK42() ? "javascript:prompt('" + SOURCE_PROMPT + "'," + source + ");"
                        : "javascript:window.local_obj.showSource(" + source + ");");
            }

			// Any certificate error cancels the load instead of proceeding.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				NetdiskLog.verbose(TAG, "https error !" + error.toString());
				handler.cancel();
			}

        });
        
        // Below API 17 a released back key finishes the activity; returning false lets the event
        // keep propagating.
        if(isBelowSDK42())
        {
            webView.setOnKeyListener(new View.OnKeyListener()
            {
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                	NetdiskLog.verbose(TAG, "onKeyListener:" + keyCode);
                	
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == MotionEvent.ACTION_UP)
                    {
                    	OtherLoginActivity.this.finish();
                    }
                    return false;
                }
            });
        }
        

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            // Consumes only the marker prompt on old platforms, confirming it so no dialog
            // appears; other prompts get default handling.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                    JsPromptResult result) {
                if (isBelowSDK42() && SOURCE_PROMPT.equals(message)) {
                    handleSource(defaultValue);
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // A page-initiated window close finishes the activity.
            @Override
            public void onCloseWindow(WebView window) {
            	NetdiskLog.info(TAG, "onCloseWindow::finish()");
            	finish();  
                super.onCloseWindow(window);
            }
        });
        
        webView.loadUrl(url);
        webView.requestFocus();
    }

    /**
     * Compares the cached SDK level from NetDiskUtils against 17.
     */
    private boolean isBelowSDK42(){
        return NetDiskUtils.sdkVersion < VERSION_17;
    }

    /**
     * Takes the stored URL under lock and clears it, so each page finish is handled at most once;
     * a repeat call, or one with null html, returns early. The HTML is URI-decoded before parsing.
     */
    private void handleSource(String html) {
        String pageUrl;
        synchronized (this) {
            if (html == null || urls == null) {
                return;
            }
            pageUrl = urls;
            urls = null;
        }
        NetdiskLog.debug(TAG,
                "url.contains(authcallback)::" + pageUrl.contains(ApiUrls.getAuthCallbackUrl()) + "::url::" + pageUrl+":html:"+html);
        saveOtherAccount(pageUrl, Uri.decode(html));
    }
    
    /**
     * Platform 2 is used when there is no intent or the extra is missing.
     */
    private int handleIntent(Intent intent) {
        return intent != null ? intent.getExtras().getInt("loginPlatform",
                2) : 2;
    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    @Override
    protected void initListener(Context context) {

    }

    /**
     * Shows the loading text and hides the WebView; onPageFinished reverses this.
     */
    final void showLaoding() {
        mOtherLoginLoadingText.setVisibility(View.VISIBLE);
        mOtherLogin.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only on the callback URL. Takes the body element, turns &nbsp; into spaces for the XML
     * parser, and reads the first parsed item as an AuthBean. Error 501 closes silently; codes
     * matched by handleError close with a toast; an error description clears cookies and restarts
     * login; otherwise the bean is stored and account info requested.
     */
    final void saveOtherAccount(String url, String html) {
        NetdiskLog.debug(TAG, "url.contains(authcallback)::" + url.contains(ApiUrls.getAuthCallbackUrl()) + "::url::" + url);
        if (isAuthCallbackUrl(url)) {
            XmlParser xmlParser = new XmlParser();
            String xml = subStringHtml(html);
            if (xml == null) {
                return;
            }
            xml = xml.replaceAll("&nbsp;", " ");
            List parses = xmlParser.parse(xml);
            if (xml != null && parses != null && !parses.isEmpty()) {
                mAuthBean = (AuthBean) parses.get(0);
                NetdiskLog.debug(TAG, "authBean::" + mAuthBean.toString());
                if(mAuthBean.errorCode == 501){
                    finish();
                    return;
                }
                if(!handleError(mAuthBean.errorCode)){
                    if(mAuthBean.errorDescription !=null){
                        clearCookie();
                        mOtherLogin.loadUrl(mLoginUrl);
                        ToastUtils.showToastOnUiThread(this, mAuthBean.errorDescription);
                    }else{
                        AccountUtils.getInstance().updateFromAuthBean(mAuthBean);
                        startHttpAccountThirdInfo();
                    }
                }
            }
        }
    }
    
    /**
     * With no host in the configured callback, a substring match is used; otherwise the host must
     * match ignoring case and the path must start with the callback path, so callback host h, path
     * /cb matches H/cb/x but not h/other.
     */
    private boolean isAuthCallbackUrl(String url) {
        String callbackUrl = ApiUrls.getAuthCallbackUrl();
        Uri callback = Uri.parse(callbackUrl);
        if (callback.getHost() == null) {
            return url.contains(callbackUrl);
        }
        Uri target = Uri.parse(url);
        String targetPath = target.getPath();
        String callbackPath = callback.getPath() == null ? "" : callback.getPath();
        return callback.getHost().equalsIgnoreCase(target.getHost())
                && targetPath != null && targetPath.startsWith(callbackPath);
    }

    /**
     * Returns true and finishes with a server-busy toast for -6, -1, 401, 502 and 901; any other
     * code returns false.
     */
    private boolean handleError(int errorCode){
        boolean isError = true;
        switch (errorCode) {
            case -6:
            case -1:
            case 401:
            case 502:
            case 901:
                ToastUtils.showToast(NetDiskApplication.instance, R.string.server_busy);
                NetdiskLog.info(TAG, "handleError::finish():errorCode:"+errorCode);
                finish();
                break;
                
            default:
                isError = false;
                break;
        }
        NetdiskLog.debug(TAG, "errorCode::"+errorCode+":isError:"+isError);
        return isError;
    }

    /**
     * Null beans are ignored. Otherwise it sets the static login flag, returns the bean as the
     * authSerializable extra with RESULT_OK, reports front-desk activity and finishes.
     */
    final void getAccountThirdInfoSuccess(AuthBean authBean) {
        if (authBean != null) {
            mOtherAccountLogin = true;
            NetdiskLog.info(TAG, "authBean::" + authBean.toString());
            final Intent intent = new Intent();
            intent.putExtra("authSerializable", authBean);
            this.setResult(RESULT_OK, intent);
            NetdiskLog.debug(TAG, "sendActiveUser：第三方注册登录成功");
            DailyActiveManager.reportFrontdesk();
            this.finish();
        }
    }
    
    /**
     * Removes all WebView cookies so the next login starts without the old session.
     */
    private void clearCookie(){
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearCookie();
    }

    /**
     * Returns the text from the first "<body" through the end of the first "</body>" (7 is that
     * tag's length), or null if a tag is missing; "<head>x</head><body>y</body>" yields
     * "<body>y</body>".
     */
    private String subStringHtml(String html) {
        String xml = null;
        if (html != null && html != null && html.length() > "<body".length() &&
                html.contains("<body") && html.contains("</body>")) {
            int beginIndex = html.indexOf("<body");
            int endIndex = html.indexOf("</body>") + 7;
            xml = html.substring(beginIndex, endIndex);
        }

        return xml;
    }

    /**
     * The title-bar back button closes the screen without setting a result.
     */
    @Override
    public void onBackClick() {
        NetdiskLog.info(TAG, "onBackClick::finish():onBackClick:");
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {
        
    }
    
    /**
     * 获取用户信息
     */
    private void startHttpAccountThirdInfo(){
        // The result arrives on mGetAccountThirdInfoResultReceiver, which completes or aborts the
        // login.
        FileSystemServiceHelper.getAccountThirdInfo2(
                getApplicationContext(), mGetAccountThirdInfoResultReceiver);
    }

}
