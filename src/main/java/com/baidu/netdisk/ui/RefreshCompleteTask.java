/*
 * Ends the grid's pull-to-refresh indicator two seconds after the task starts, without checking
 * any load state; the sleep runs in the background and the completion call on the UI thread.
 */
package com.baidu.netdisk.ui;

import android.os.AsyncTask;

/**
 * 异步等待刷新完毕
 */
class RefreshCompleteTask extends AsyncTask<Void, Object, Void>{

    final MyNetdiskActivity activity;

    RefreshCompleteTask(MyNetdiskActivity activity){
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result){
        activity.mPullRefreshGridView.onRefreshComplete(false);
        super.onPostExecute(result);
    }
}
