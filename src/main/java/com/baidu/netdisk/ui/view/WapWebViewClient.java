/*
 * WebView client for the resource web page. It intercepts navigation so that share links open a
 * save dialog instead of loading, and every other URL loads in the same WebView. Page start and
 * finish toggle the loading spinner, image loading and the back and forward buttons. The
 * activity's mIsLoadResource flag is cleared at page start and set when a non-file resource loads.
 * At page finish and on load or SSL errors, that flag decides whether the failure view is shown.
 * Each callback touches activity state only after checking that the activity is still held and not
 * being torn down.
 */
package com.baidu.netdisk.ui.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;

class WapWebViewClient extends WebViewClient {
    /**
     * A weak reference lets the activity be collected while the WebView still holds this client.
     */
    private WeakReference<WapResourceAcitivty> activityRef;

    public WapWebViewClient(WapResourceAcitivty activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        NetdiskLog.debug("WapResourceAcitivty", "shouldOverrideUrlLoading url = " + url);
        WapResourceAcitivty activity = this.activityRef.get();
        // Returning true when the activity is gone stops the WebView from loading the URL at all.
        if (activity == null || activity.isDestroying()) {
            return true;
        }
        // Share links are never loaded; the dialog decides what happens to them.
        if (activity.mPresenter.isShareLink(url)) {
            DialogBuilder builder = new DialogBuilder();
            Dialog dialog = builder.showDialogFromResources(activity, R.string.get_resource, R.string.resource_save_dialog_content, R.string.download_2_local, R.string.save_to_netdisk);
            // The dialog returned by the builder goes to the listener so that each choice can
            // dismiss it.
            builder.setListener(new SaveResourceDialogListener(this, url, activity, dialog));
            return true;
        }
        // Clears the old content and then loads the URL in this WebView. Returning true keeps the
        // WebView from handling the URL on its own as well.
        view.clearView();
        view.loadUrl(url);
        return true;
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Image loading is switched off while the page loads and switched back on in
        // onPageFinished.
        view.getSettings().setLoadsImagesAutomatically(false);
        WapResourceAcitivty activity = this.activityRef.get();
        if (activity != null && !activity.isDestroying()) {
            super.onPageStarted(view, url, favicon);
            // The flag is reset for each page, and onLoadResource sets it again when a remote
            // resource arrives.
            activity.mIsLoadResource = false;
            activity.mWapLoadingView.setVisibility(View.VISIBLE);
            activity.mLoadingAnimDrawable.start();
            activity.mWapLoadFailed.setVisibility(View.GONE);
            NetdiskLog.debug("WapResourceAcitivty", "onPageStarted url = " + url);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.getSettings().setLoadsImagesAutomatically(true);
        WapResourceAcitivty activity = this.activityRef.get();
        if (activity != null && !activity.isDestroying()) {
            NetdiskLog.debug("WapResourceAcitivty", "onPageFinished url = " + url);
            activity.mWapLoadingView.setVisibility(View.GONE);
            activity.mLoadingAnimDrawable.stop();
            // Button states are refreshed only here, after each page finishes, from the WebView's
            // own history.
            activity.mWebViewButtonBack.setEnabled(activity.mWebView.canGoBack());
            activity.mWebViewButtonForward.setEnabled(activity.mWebView.canGoForward());
            showLoadFailureIfNeeded(view, activity);
        }
    }

    private void showLoadFailureIfNeeded(WebView view, WapResourceAcitivty activity) {
        // Shows the failure view when no remote resource has loaded since the page started. The
        // view is hidden again only at the next page start.
        if (!activity.mIsLoadResource) {
            activity.mWapLoadFailed.setVisibility(View.VISIBLE);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onLoadResource(WebView view, String url) {
        NetdiskLog.debug("WapResourceAcitivty", "onLoadResource URL=" + url);
        WapResourceAcitivty activity = this.activityRef.get();
        if (activity != null && !activity.isDestroying()) {
            // a local file resource means the remote page could not be loaded
            if (url.startsWith("file")) {
                // Clearing the flag also makes a later finish or error keep the failure view
                // visible.
                activity.mIsLoadResource = false;
                activity.mWapLoadFailed.setVisibility(View.VISIBLE);
            } else {
                // Any non-file resource marks the page as loaded, even if a file resource came
                // earlier.
                activity.mIsLoadResource = true;
            }
            super.onLoadResource(view, url);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        NetdiskLog.debug("WapResourceAcitivty", "onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
        WapResourceAcitivty activity = this.activityRef.get();
        if (activity != null && !activity.isDestroying()) {
            // An error that arrives after a remote resource has loaded leaves the failure view as
            // it is.
            showLoadFailureIfNeeded(view, activity);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The error is logged before the activity check, so it is logged even when the activity is
        // gone.
        NetdiskLog.error("WapResourceAcitivty", "https error !" + error.toString());
        WapResourceAcitivty activity = this.activityRef.get();
        if (activity != null && !activity.isDestroying()) {
            // Cancelling the handler stops the load over the failing connection instead of
            // proceeding with it.
            handler.cancel();
            showLoadFailureIfNeeded(view, activity);
        }
    }
}
