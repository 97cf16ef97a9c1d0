/* Stand-in for the client class of the Baidu PCS sign-in SDK (com.baidu.pcs.BaiduPCSClient),
 * which can't be had here: it hands the calls on to the SDK parts the project has
 * (PcsAccountManager for the shared SSO account, UserInfoClient for ending a session). */
package com.baidu.pcs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Entry point of the PCS sign-in: watches the shared SSO account, starts an OAuth sign-in and
 * signs out.
 */
public class BaiduPCSClient {

    /** Told when the shared SSO account changes (onComplete) or goes away (onCancel). */
    public interface SSOAccountListener {
        void onComplete(Bundle response);

        void onCancel();
    }

    /** Told how an OAuth sign-in ended. */
    public interface OAuthListener {
        void onComplete(Bundle response);

        void onError(String error);

        void onCancel();
    }

    private String accessToken;

    public BaiduPCSClient() {
    }

    /**
     * Starts watching the shared SSO account; changes go to the listener.
     */
    public static void startSSOService(Context context, SSOAccountListener listener) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PcsAccountManager.getInstance().start(listener, appContext);
    }

    /**
     * Signs in: with a valid shared account the listener completes at once, else the sign-in
     * dialog is shown.
     *
     * @param apiKey the application's API key, passed on to the sign-in dialog
     */
    public void startOAuth(Context context, String apiKey, OAuthListener listener) {
        PcsAccountManager.getInstance().getAccount(context, apiKey, listener);
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Signs out: the shared account is removed and its session expired in the background. With no
     * shared account held, only the session of the access token is expired.
     *
     * @return errorCode 0 when the account is gone
     */
    public ApiResult logout() {
        ApiResult result = new ApiResult();
        PcsAccountManager manager = PcsAccountManager.getInstance();
        if (manager.account != null) {
            if (manager.logout(accessToken)) {
                result.errorCode = 0;
            } else {
                result.errorMessage = "the account could not be removed";
            }
        } else {
            if (!TextUtils.isEmpty(accessToken)) {
                new RemoveAccountTask(manager).execute((Object[]) new String[] {accessToken});
            }
            result.errorCode = 0;
        }
        return result;
    }

    /**
     * @return whether a shared SSO account with a user id and BDUSS is there
     */
    public boolean b() {
        return c() != null;
    }

    /**
     * @return the shared SSO account (keys access_token, userid, BDUSS, username, expires_in), or
     *         null when there is none with a user id and BDUSS
     */
    public Bundle c() {
        PcsAccountManager manager = PcsAccountManager.getInstance();
        if (manager.context == null) {
            return null;
        }
        Bundle bundle = manager.getAccountBundle();
        if (bundle == null || TextUtils.isEmpty(bundle.getString("userid"))
                || TextUtils.isEmpty(bundle.getString("BDUSS"))) {
            return null;
        }
        return bundle;
    }
}
