package com.baidu.netdisk.account;

import android.os.AsyncTask;

/**
 * Stores the lock password of an account off the UI thread. execute takes the account uid and the
 * password; an empty password removes it.
 */
class SetLockPasswordTask extends AsyncTask<String, Void, Void> {

    final AccountUtils accountUtils;

    SetLockPasswordTask(AccountUtils accountUtils) {
        this.accountUtils = accountUtils;
    }

    @Override
    protected Void doInBackground(String... params) {
        if (params != null && params.length >= 2) {
            new AccountDataSource().setLockPassword(params[0], params[1]);
        }
        return null;
    }
}
