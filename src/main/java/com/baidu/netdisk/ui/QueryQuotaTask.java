/*
 * Clears the KEY_QUOTA_TASK_NEW flag in ConfigStore2 on a background thread, then finishes with no
 * result.
 */
package com.baidu.netdisk.ui;

import android.os.AsyncTask;

import com.baidu.netdisk.util.config.ConfigStore2;

class QueryQuotaTask extends AsyncTask<Void, Boolean, Void> {
    
	final QueryQuotaTaskActivity activity;
	QueryQuotaTask(QueryQuotaTaskActivity activity) {
		this.activity = activity;
	}

    @Override
    protected void onPostExecute(Void result) {
        finishQuotaTask(result);
    }

    protected void finishQuotaTask(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return clearQuotaTaskFlag(params);
    }

    /**
     * The commit runs here, off the main thread. It always returns null, since the task carries no
     * result.
     */
    protected Void clearQuotaTaskFlag(Void... params) {
		ConfigStore2.putBoolean("KEY_QUOTA_TASK_NEW", false);
        ConfigStore2.commit();
        
        return null;
    }
}
