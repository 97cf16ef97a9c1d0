/*
 * Keeps the process-wide signed-in account, backed by the SSO account content provider. start()
 * stores the context and SSO listener, registers an AccountObserver on the provider and loads the
 * stored record. getAccount answers from the cache first, then from the provider, and otherwise
 * opens the OAuth login dialog, whose callback saves the new account. logout, getAccountBundle and
 * the observer all read or clear the same account field.
 */
package com.baidu.pcs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.netdisk.util.NetdiskLog;

public class PcsAccountManager {

    private PcsAccountManager(){
    }

    private static PcsAccountManager instance = null;
    PcsAccount account = null;
    BaiduPCSClient.SSOAccountListener listener = null;
    Context context = null;
    private AccountObserver accountObserver = null;
    private String[] SCOPES = {"basic", "netdisk", "pcs_doc", "pcs_album", "pcs_music", "pcs_video"};
    /**
     * ToastHandler binds to the looper of the thread that constructs the manager, so
     * RegisterRunnable's result toasts are shown on that thread.
     */
    Handler handler = new ToastHandler(this);

    public static PcsAccountManager getInstance() {
        NetdiskLog.info("BaiduPCSAccountUpdatedService", "instance");
        if (instance == null) {
            instance = new PcsAccountManager();
        }
        return instance;
    }

    /**
     * Must be called before the methods that use context, which stays null until it is set here.
     */
    public void start(BaiduPCSClient.SSOAccountListener listener, Context context) {
        NetdiskLog.info("BaiduPCSAccountUpdatedService", "startService");

        this.context = context;
        this.listener = listener;
        registerObserver();
        // readAccount can return a record it has just deleted from the provider as invalid, so the
        // cached account may not be valid; callers check it with isAccountValid.
        account = readAccount();
    }

    /**
     * Returns true only when a valid account was delivered to oauthListener synchronously. False
     * means either that no listener was given or that the login dialog was opened and the result
     * will arrive later through the callback.
     */
    public boolean getAccount(Context context, String flag, BaiduPCSClient.OAuthListener oauthListener) {
        NetdiskLog.info("BaiduPCSAccountUpdatedService", "getAccount");
        boolean isAccountReady = false;

        if (null != oauthListener) {
            if (isAccountValid(account)) {
                Bundle bundle = makeBundle(account);
                oauthListener.onComplete(bundle);
                isAccountReady = true;
            }

            if (!isAccountReady) {
                //try to get account from provider
                PcsAccount accountFromProvider = AccountContentResolverHelper.queryAccount(this.context);
                if (isAccountValid(accountFromProvider)) {
                    account = accountFromProvider;
                    Bundle bundle = makeBundle(accountFromProvider);
                    oauthListener.onComplete(bundle);
                    isAccountReady = true;
                } else if (accountFromProvider != null && TextUtils.isEmpty(accountFromProvider.userId)) {
                    // remove invalid account
                    Uri CONTENT_URI = Uri.parse("content://com.baidu.pcs_ss.sso.providers.acoountprovider/accountInfo");
                    context.getContentResolver().delete(CONTENT_URI, null, null);
                }
            }

            if (!isAccountReady) {
                showLoginDialog(context, flag, oauthListener);
            }
        }

        return isAccountReady;
    }

    private void showLoginDialog(Context context, String flag, BaiduPCSClient.OAuthListener oauthListener) {
        NetdiskLog.info("BaiduPCSAccountUpdatedService", "showNetDiskLoginDiaNetDiskLog");

        Handler ha = new Handler();
        BaiduOAuth.instance(context).startDialogAuth(context, SCOPES, flag,
                new OAuthDialogCallback(this,
                        oauthListener, context, ha));
    }


    /**
     * uk is passed to UserInfoClient as the access token whose session RemoveAccountTask expires
     * in the background. Returns false when no account is cached or when the provider still holds
     * a record after the delete.
     */
    public boolean logout(String uk) {
        boolean isSucceed = true;

        NetdiskLog.verbose("BaiduPCSAccountUpdatedService", "logout: ");

        if (null != account) {
            AccountContentResolverHelper.deleteAccount(this.context);

            // The re-query checks the delete; if a record survives, the cached account is kept and
            // failure is reported.
            PcsAccount accountData = AccountContentResolverHelper.queryAccount(context);
            if (accountData != null) {
                isSucceed = false;
            }

            if (isSucceed) {
                account = null;

                if (uk != null && uk.length() > 0) {
                    NetdiskLog.info("BaiduPCSAccountUpdatedService", "RemoveAccountTask");
                    RemoveAccountTask logoutTask = new RemoveAccountTask(this);
                    logoutTask.execute(new String[]{uk});
                }
            }
        } else {
            isSucceed = false;
        }

        return isSucceed;
    }


    /**
     * Prefers the provider's record over the cache. An invalid record is deleted from the provider
     * but its bundle is still returned; null comes back only when neither source has an account.
     */
    public Bundle getAccountBundle() {
        PcsAccount accountData = AccountContentResolverHelper.queryAccount(this.context);
        if (null == accountData) {
            accountData = account;
        }

        Bundle bundle = null;
        if (null != accountData) {
            //check out data
            if (!isAccountValid(accountData)) {
                AccountContentResolverHelper.deleteAccount(this.context);
            }
            bundle = makeBundle(accountData);
        }

        return bundle;
    }

    /**
     * AccountObserver calls this when the provider record disappears; listener.onCancel tells the
     * SSO listener the user is logged out.
     */
    final void notifyLogout() {
        account = null;
        NetdiskLog.info("BaiduPCSAccountUpdatedService", "notifyNetDiskLogoutEvent");
        AccountContentResolverHelper.deleteAccount(this.context);
        if (null != listener) {
            listener.onCancel();
            NetdiskLog.info("BaiduPCSAccountUpdatedService", "notifyNetDiskLogoutEvent null != mListener");
        }
        NetdiskLog.info("BaiduPCSAccountUpdatedService", "notifyNetDiskLogoutEvent");
    }

    private PcsAccount readAccount() {
        NetdiskLog.info("BaiduPCSAccountUpdatedService", "readAccount");
        PcsAccount accountData = AccountContentResolverHelper.queryAccount(this.context);
        if (null != accountData) {
            //check out data
            if (!isAccountValid(accountData)) {
                AccountContentResolverHelper.deleteAccount(this.context);
            }
        }
        NetdiskLog.info("BaiduPCSAccountUpdatedService", "readAccount");
        return accountData;
    }

    private void registerObserver() {
        Uri ACCOUNT_CONTENT_URI = Uri.parse("content://com.baidu.pcs_ss.sso.providers.acoountprovider/accountInfo");

        if (null != accountObserver) {
            unregisterObserver();
            accountObserver = null;
        }

        // new Handler() makes onChange run on the looper of the thread calling start. The true
        // flag also reports changes to URIs below accountInfo.
        accountObserver = new AccountObserver(this, new Handler());
        context.getContentResolver().registerContentObserver(ACCOUNT_CONTENT_URI, true, accountObserver);
    }

    private void unregisterObserver() {
        if (null != context && null != context.getContentResolver()
                && null != accountObserver) {
            context.getContentResolver().unregisterContentObserver(accountObserver);
            accountObserver = null;
        }
    }

    /**
     * bduss is not required; userId must be non-empty and expiresIn must be a future
     * epoch-millisecond value.
     */
    boolean isAccountValid(final PcsAccount info) {
        if (info != null && info.accessToken != null && info.username != null && info.expiresIn != null
                && !isExpired(info.expiresIn) && !TextUtils.isEmpty(info.userId)) {
            return true;
        }
        return false;
    }

    private boolean isExpired(final String expires_in) {
        final long now = System.currentTimeMillis();
        long expires = 0;

        try {
            expires = Long.parseLong(expires_in);
        } catch (Exception e) {
        }

        // An unparsable expiry leaves expires at 0, so it counts as expired: "abc" gives now >= 0,
        // which is true.
        return now >= expires;
    }

    /**
     * Returns null for a null account; otherwise copies all five fields under access_token,
     * userid, BDUSS, username and expires_in.
     */
    Bundle makeBundle(final PcsAccount info) {
        NetdiskLog.info("BaiduPCSAccountUpdatedService", "makeBundleByAccount");
        Bundle bundle = null;
        if (null != info) {
            NetdiskLog.info("BaiduPCSAccountUpdatedService",
                    "makeBundleByAccount account not null");
            bundle = new Bundle();
            bundle.putString("access_token", info.accessToken);
            bundle.putString("userid", info.userId);
            bundle.putString("BDUSS", info.bduss);
            bundle.putString("username", info.username);
            bundle.putString("expires_in", info.expiresIn);

        }
        return bundle;
    }
}
