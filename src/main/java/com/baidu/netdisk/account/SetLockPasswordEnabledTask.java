package com.baidu.netdisk.account;

import android.os.AsyncTask;

/**
 * Turns the lock password of an account on or off off the UI thread. execute takes the account
 * uid (String) and whether the lock is on (Boolean); turning it off also clears the password.
 */
class SetLockPasswordEnabledTask extends AsyncTask<Object, Void, Void> {

    final AccountUtils accountUtils;

    SetLockPasswordEnabledTask(AccountUtils accountUtils) {
        this.accountUtils = accountUtils;
    }

    @Override
    protected Void doInBackground(Object... params) {
        if (params != null && params.length >= 2 && params[0] instanceof String
                && params[1] instanceof Boolean) {
            new AccountDataSource().setLockPasswordEnabled((String) params[0],
                    ((Boolean) params[1]).booleanValue());
        }
        return null;
    }
}
