/*
 * Expires a login session off the main thread. The task's first string is used as the access token
 * for UserInfoClient.logout, and the result of that call is discarded.
 */
package com.baidu.pcs;

import android.os.AsyncTask;

import com.baidu.netdisk.util.NetdiskLog;

class RemoveAccountTask extends AsyncTask {
    final PcsAccountManager manager;

    RemoveAccountTask(PcsAccountManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast works because logout passes a String[] as the whole varargs array.
        return removeAccount((String[]) objects);
    }

    protected Void removeAccount(String... params) {
        NetdiskLog.verbose("BaiduPCSAccountUpdatedService", "remove account task");
        if (null != params && params.length > 0) {
            UserInfoClient client = new UserInfoClient(params[0]);
            client.logout();
        }

        return null;
    }
}
