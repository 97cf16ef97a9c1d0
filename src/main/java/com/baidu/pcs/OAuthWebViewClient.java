/*
 * Drives the OAuth login WebView for BaiduOAuth. A denied-access redirect cancels the login and a
 * page error reports it. On the login_success page, its URL is parsed into a result bundle for the
 * listener. Each page start in a shown view re-arms a 90 second load timer, which page finish and
 * denial stop, and the spinner is dismissed as pages load. Most reactions fire only while the
 * WebView is shown.
 */
package com.baidu.pcs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.netdisk.util.NetdiskLog;

public class OAuthWebViewClient extends WebViewClient {
    final BaiduOAuth oAuth;

    public OAuthWebViewClient(BaiduOAuth oauth) {
        super();
        oAuth = oauth;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth shouldOverrideUrlLoading +++");

        // Returning true keeps the WebView from loading the URL itself; only http and https URLs
        // are left to it.
        boolean shouldStopLoading = true;

        if (view != null && url != null && url.contains("error=access_denied")) {
            NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth Key_UserDenied +++");
            if (oAuth.mListener != null) {
                oAuth.mListener.onCancel();
            }
            BaiduOAuth.dismissSpinner();

            // stop the page-load timeout timer
            if (oAuth.mTimeoutCount != null) {
                oAuth.mTimeoutCount.stop();
            }

            if (view.isShown()) {
                BaiduOAuth.removeInstance();
            }

            NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth shouldOverrideUrlLoading ---");

        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            shouldStopLoading = false;
        } else {
            // Any other scheme is handed to an external app through an ACTION_VIEW intent instead
            // of being loaded inside the dialog.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            oAuth.startActivitySafely(oAuth.getContext(), intent);
        }
        return shouldStopLoading;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth onReceivedError +++");

        // Errors from a view that is not on screen are ignored, leaving the dialog and the
        // listener untouched.
        if (view != null && view.isShown()) {
            BaiduOAuth.dismissSpinner();
            if (oAuth.mListener != null) {
                oAuth.mListener.onError(description);
            }
            BaiduOAuth.removeInstance();
        }

        NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth onReceivedError ---");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        oAuth.mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth onPageStarted +++");

        if (view != null && view.isShown()) {
            NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth onPageStarted 2 +++ ");

            // For the authorize page the spinner is dismissed and then shown again, so a fresh
            // spinner covers that load.
            if (url != null && url.contains("authorize?response_type=token")) {
                BaiduOAuth.dismissSpinner();
                if (BaiduOAuth.mSpinner != null) {
                    oAuth.showDialog(BaiduOAuth.mSpinner);
                }

            }
            // Stopping first lets start schedule again, because start schedules nothing while the
            // timer is marked running; the new timeout is 90 * 1000 = 90000 ms.
            if (oAuth.mTimeoutCount.isRunning()) {
                oAuth.mTimeoutCount.stop();
            }
            oAuth.mTimeoutCount.start(oAuth.mTimeoutEvent, 90 * 1000, 1);
        }

        NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth onPageStarted ---");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // stop the page-load timeout timer
        if (oAuth.mTimeoutCount != null) {
            oAuth.mTimeoutCount.stop();
        }

        if (view != null && view.isShown()) {

            BaiduOAuth.dismissSpinner();
            if (url != null && url.contains("/login_success")) {
                NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth onPageFinished Key_LoginSuccess +++ ");

                Bundle values = oAuth.parseUrl(url);

                String expires_in = values.getString("expires_in");

                // If expires_in is missing or not a number, expires_time stays 0, which
                // PcsAccountManager.isExpired treats as already expired.
                long expires_time = 0;
                try {
                    long now_time = System.currentTimeMillis();

                    long time = Long.parseLong(expires_in);
                    // Turns the lifetime in seconds into an absolute epoch-millisecond value minus
                    // 86400: for expires_in 3600 and a current time N, the stored value is 3600000
                    // + N - 86400.
                    time = time * 1000 + now_time - 24 * 60 * 60;

                    expires_time = time;
                } catch (Exception e) {
                }
                expires_in = "" + expires_time;
                values.putString("expires_in", expires_in);
                values.putString("BDUSS", oAuth.getBduss());

                oAuth.mListener.onComplete(values);

                BaiduOAuth.removeInstance();

                NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth onPageFinished Key_LoginSuccess --- ");
            }
        }

        NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth onPageFinished ---");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError err) {
        NetdiskLog.verbose("BaiduOAuth", "BaiduOAuth onReceivedError +++");
        // Any SSL certificate error cancels the load rather than proceeding.
        handler.cancel();
    }
}
