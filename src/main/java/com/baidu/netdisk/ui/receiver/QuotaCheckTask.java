/*
 * Checks off the main thread whether the quota task was already shown and, if not, asks the file
 * system service for free quota, handing the result to a QueryFreeQuotaResultReceiver built from
 * the creating receiver's activity and guide flag.
 */
package com.baidu.netdisk.ui.receiver;

import android.app.Activity;
import android.os.AsyncTask;

import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetDiskUtils;

class QuotaCheckTask extends AsyncTask<Void, Void, Boolean> {

    final CreateQuotaTaskResultReceiver receiver;

    QuotaCheckTask(CreateQuotaTaskResultReceiver receiver) {
        super();

        this.receiver = receiver;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return queryQuota(voids);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onQuotaChecked(result);
    }

    protected void onQuotaChecked(Boolean result) {
        super.onPostExecute(result);

        // A true result means the task was shown, so no free-quota query is made.
        if (!result) {
            Activity activity = receiver.activityRef.get();
            if (null != activity) {
                FileSystemServiceHelper.getFreeQuota(activity.getApplicationContext(),
                        new QueryFreeQuotaResultReceiver(activity, receiver.showGuide));
            }
        }
    }

    protected Boolean queryQuota(Void... voids) {
        return NetDiskUtils.isQuotaTaskShown();
    }
}
