/*
 * Background task whose work and completion steps are both empty; it only holds the application
 * that runInitTask passes in.
 */
package com.baidu.netdisk;

import android.os.AsyncTask;

class InitTask extends AsyncTask<Void, Void, Void> {

    InitTask(NetDiskApplication application) {
        this.application = application;
    }

    final NetDiskApplication application;

    @Override
    protected Void doInBackground(Void... arg0) {
        return null;
    }

    @Override
    protected void onPostExecute(Void any) {

    }
}
