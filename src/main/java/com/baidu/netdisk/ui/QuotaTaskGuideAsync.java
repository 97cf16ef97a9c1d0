/*
 * Records, on a background thread, that the quota-task guide has been shown; it publishes no
 * progress and returns no result.
 */
package com.baidu.netdisk.ui;

import android.os.AsyncTask;

import com.baidu.netdisk.util.NetDiskUtils;

class QuotaTaskGuideAsync extends AsyncTask<Void, Boolean, Void>{
    
	final QuotaTaskGuideActivity activity;
	QuotaTaskGuideAsync(QuotaTaskGuideActivity activity) {
		this.activity = activity;
	}
	
    @Override
    protected Void doInBackground(Void... params) {
                // 标记当前已经显示过
                NetDiskUtils.markQuotaTaskShown();
        return null;
    }
}
