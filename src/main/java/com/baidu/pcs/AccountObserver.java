/*
 * Keeps PcsAccountManager's cached account in step with the account content provider. On each
 * change it queries the provider. A valid account that differs from the cache replaces it and is
 * pushed to the manager's SSO listener as a bundle. An invalid record only clears the cache. When
 * no record is returned while an account is cached, the manager's logout notification fires.
 */
package com.baidu.pcs;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.netdisk.util.NetdiskLog;

class AccountObserver extends ContentObserver {
    final PcsAccountManager manager;

    AccountObserver(final PcsAccountManager manager, final Handler handle) {
        super(handle);
        this.manager = manager;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Stays false only when the provider returns no account, because every other path sets it;
        // so the logout branch below runs only when the record is gone.
        boolean accountChanged = false;
        NetdiskLog.info(
                "BaiduPCSAccountUpdatedService", "onChange");
        PcsAccount account = AccountContentResolverHelper.queryAccount(manager.context);
        if (null != account) {
            if (manager.isAccountValid(account)) {
                NetdiskLog.info(
                        "BaiduPCSAccountUpdatedService", "onChange isAccountValid");

                try {
                    // isSameAccount returns false when the cache is null, so the first valid
                    // account after a logout is always delivered to the listener.
                    if (!account.isSameAccount(manager.account)) {
                        manager.account = account;
                        NetdiskLog.info(
                                "BaiduPCSAccountUpdatedService", "before makeBundleByAccount");
                        Bundle bundle = manager.makeBundle(account);
                        NetdiskLog.info(
                                "BaiduPCSAccountUpdatedService", "befroe oauthChanged1");
                        if (null != manager.listener) {
                            NetdiskLog.info(
                                    "BaiduPCSAccountUpdatedService", "befroe oauthChanged");
                            manager.listener.onComplete(bundle);
                            NetdiskLog.info(
                                    "BaiduPCSAccountUpdatedService", "after oauthChanged");

                        } else {
                            NetdiskLog.error(
                                    "BaiduPCSAccountUpdatedService", "mListener is null");
                        }

                        if (null == bundle) {
                            NetdiskLog.error(
                                    "BaiduPCSAccountUpdatedService", "ret is null");
                        }
                    }
                    accountChanged = true;
                }
                catch (NullPointerException e) {
                    NetdiskLog.warn("BaiduPCSAccountUpdatedService", "onChange: ", e);
                    accountChanged = true;

                }
            }
            else {
                // An invalid record, for example an expired one, clears the cache without calling
                // the listener, and setting accountChanged keeps the logout branch from running.
                manager.account = null;
                accountChanged = true;
            }
        }

        if (!accountChanged && null != manager.account) {
            NetdiskLog.info(
                    "BaiduPCSAccountUpdatedService", "account not found");
            manager.notifyLogout();
            manager.account = null;
        }
    }
}
