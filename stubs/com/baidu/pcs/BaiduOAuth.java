/* Stand-in for the OAuth sign-in dialog of the Baidu PCS SSO SDK (com.baidu.pcs.BaiduOAuth), which
 * can't be had here: instead of the passport's web page it shows a plain form (login name and
 * password) and signs in against the in-memory stand-in passport (com.baidu.sapi2.LocalPassport),
 * with no network. A sign-in hands the listener what the page's login_success redirect would:
 * access_token, expires_in (already turned into absolute epoch milliseconds, as
 * OAuthWebViewClient does), scope and BDUSS. */
package com.baidu.pcs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.LocalPassport;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.TimerTask;

/**
 * The OAuth sign-in dialog, one at a time. startDialogAuth shows it; the DialogListener hears how
 * it ended: onComplete with the token bundle, onCancel when the user backs out, onError when the
 * request itself is wrong (no API key).
 */
public class BaiduOAuth {

    /** Told how the sign-in dialog ended. */
    public interface DialogListener {
        void onComplete(Bundle values);

        void onError(String error);

        void onCancel();
    }

    private static BaiduOAuth sInstance = null;

    /** Progress dialog shown while a page of the web flow loads; this form flow has none. */
    static Dialog mSpinner = null;

    DialogListener mListener = null;

    /** Page-load timeout of the web flow (see OAuthWebViewClient); this form flow loads no page. */
    TimeoutTimer mTimeoutCount = null;
    TimerTask mTimeoutEvent = null;

    /** Web view of the web flow; this form flow shows none. */
    WebView mWebView = null;

    private final Context mContext;
    private Dialog mDialog = null;
    private String mBduss = null;

    private BaiduOAuth(Context context) {
        mContext = context;
    }

    /**
     * @return the dialog for context; one for another context is closed and replaced
     */
    public static synchronized BaiduOAuth instance(Context context) {
        if (sInstance != null && sInstance.mContext != context) {
            removeInstance();
        }
        if (sInstance == null) {
            sInstance = new BaiduOAuth(context);
        }
        return sInstance;
    }

    /**
     * Closes the current dialog, if any, and forgets it.
     */
    static synchronized void removeInstance() {
        if (sInstance != null) {
            if (sInstance.mDialog != null && sInstance.mDialog.isShowing()) {
                sInstance.mDialog.dismiss();
            }
            sInstance.mDialog = null;
            sInstance = null;
        }
    }

    static void dismissSpinner() {
        if (mSpinner != null && mSpinner.isShowing()) {
            mSpinner.dismiss();
        }
    }

    Context getContext() {
        return mContext;
    }

    void showDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * @return false when no app can handle the intent
     */
    boolean startActivitySafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the parameters of a URL's query and fragment, e.g. ...#access_token=a&expires_in=3600
     * gives access_token "a" and expires_in "3600".
     */
    Bundle parseUrl(String url) {
        Bundle values = new Bundle();
        if (url == null) {
            return values;
        }
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            decodeParams(url.substring(query + 1, fragment > query ? fragment : url.length()), values);
        }
        if (fragment >= 0) {
            decodeParams(url.substring(fragment + 1), values);
        }
        return values;
    }

    /**
     * @return the BDUSS of the last sign-in through this dialog, or null
     */
    String getBduss() {
        return mBduss;
    }

    /**
     * Shows the sign-in form.
     *
     * @param scopes the permissions asked for; they come back in "scope"
     * @param apiKey the application's API key (client id); without one the listener gets
     *            onError("invalid_client") and no form is shown
     */
    public void startDialogAuth(Context context, String[] scopes, String apiKey, DialogListener listener) {
        mListener = listener;
        if (TextUtils.isEmpty(apiKey)) {
            if (listener != null) {
                listener.onError("invalid_client");
            }
            removeInstance();
            return;
        }
        final String scope = scopes == null ? "" : TextUtils.join(" ", scopes);

        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(context);
        name.setHint("用户名/手机号/邮箱");
        name.setSingleLine(true);
        form.addView(name);
        final EditText password = new EditText(context);
        password.setHint("密码");
        password.setSingleLine(true);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(password);
        final TextView tip = new TextView(context);
        tip.setVisibility(View.GONE);
        form.addView(tip);
        Button login = new Button(context);
        login.setText(R.string.login);
        form.addView(login);
        Button cancel = new Button(context);
        cancel.setText(R.string.cancel);
        form.addView(cancel);

        final Dialog dialog = new Dialog(context);
        dialog.setTitle(R.string.login_baidu_account);
        dialog.setContentView(form);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                finishWithCancel(dialog);
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(dialog, name.getText().toString(), password.getText().toString(), scope, tip);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel(dialog);
            }
        });
        mDialog = dialog;
        showDialog(dialog);
    }

    /**
     * Signs in; a refusal is shown on the form, which stays open for another try.
     */
    final void signIn(Dialog dialog, String loginName, String password, String scope, TextView tip) {
        LocalPassport.Grant grant = LocalPassport.getInstance().grantToken(loginName.trim(), password);
        if (grant.code != LocalPassport.OK) {
            tip.setText(errorText(grant.code));
            tip.setVisibility(View.VISIBLE);
            return;
        }
        mBduss = grant.bduss;
        Bundle values = new Bundle();
        values.putString("access_token", grant.accessToken);
        values.putString("expires_in", String.valueOf(grant.expiresAt));
        values.putString("scope", scope);
        values.putString("BDUSS", grant.bduss);

        DialogListener listener = mListener;
        closeDialog(dialog);
        if (listener != null) {
            listener.onComplete(values);
        }
    }

    final void finishWithCancel(Dialog dialog) {
        DialogListener listener = mListener;
        closeDialog(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void closeDialog(Dialog dialog) {
        mListener = null;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        synchronized (BaiduOAuth.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private static int errorText(int code) {
        switch (code) {
            case LocalPassport.ERROR_NAME_FORMAT:
                return R.string.username_format_error;
            case LocalPassport.ERROR_NO_ACCOUNT:
                return R.string.username_not_exists;
            case LocalPassport.ERROR_WRONG_PASSWORD:
                return R.string.password_wrong;
            case LocalPassport.ERROR_PASSWORD_FORMAT:
                return R.string.password_format_error;
            default:
                return R.string.cannot_login;
        }
    }

    private static void decodeParams(String params, Bundle values) {
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                values.putString(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                values.putString(key, value);
            } catch (IllegalArgumentException e) {
                values.putString(key, value);
            }
        }
    }
}
