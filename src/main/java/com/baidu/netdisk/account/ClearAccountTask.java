/*
 * Wipes the stored login state off the main thread: doInBackground removes the account_* keys,
 * including the BDUSS and token entries, plus the first_login flag from ConfigStore, then commits
 * once.
 */
package com.baidu.netdisk.account;

import android.os.AsyncTask;

import com.baidu.netdisk.util.config.ConfigStore;

/**
 * 清除账号信息
 */
class ClearAccountTask extends AsyncTask<Void, Void, Void> {

    final AccountUtils accountUtils;

    ClearAccountTask(AccountUtils accountUtils) {
        this.accountUtils = accountUtils;
    }

    @Override
    protected Void doInBackground(Void... params) {
        clearAccountPrefs();
        return null;
    }

    /**
     * 清空帐号信息并提交
     */
    private void clearAccountPrefs() {
        ConfigStore.remove("account_name");
        ConfigStore.remove("account_uid");
        ConfigStore.remove("account_phone");
        ConfigStore.remove("account_bduss");
        ConfigStore.remove("account_ptoken");
        ConfigStore.remove("account_stoken");
        ConfigStore.remove("account_auth");
        ConfigStore.remove("account_weakpass");
        ConfigStore.remove("account_email");
        ConfigStore.remove("account_os_type");
        ConfigStore.remove("account_os_sex");
        ConfigStore.remove("account_os_headurl");
        ConfigStore.remove("account_os_is_binded");
        ConfigStore.remove("account_os_username");
        ConfigStore.remove("account_type");
        ConfigStore.remove("first_login");
        // The removals are persisted together by this single commit after all sixteen keys have
        // been queued for removal.
        ConfigStore.commit();
    }
}
