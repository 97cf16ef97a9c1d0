/*
 * Runs AccountUtils.commitAccount once on an AsyncTask background thread, keeping the provider
 * batch off the calling thread.
 */
package com.baidu.netdisk.account;

import android.os.AsyncTask;

class CommitAccountTask extends AsyncTask<Void, Void, Void> {

    final AccountUtils accountUtils;

    CommitAccountTask(AccountUtils accountUtils) {
        this.accountUtils = accountUtils;
    }

    @Override
    protected Void doInBackground(Void... params) {
        accountUtils.commitAccount();
        return null;
    }
}
