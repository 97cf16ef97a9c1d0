/*
 * Starts a reload of the bucket browsing activity's list when the media store scan ends. This only
 * happens if the activity's load task has already finished; while it is still running, the event
 * is only logged.
 */
package com.baidu.netdisk.pickfile;

import android.os.AsyncTask;

import com.baidu.netdisk.provider.localfile.LocalFileScannerStateMonitor;
import com.baidu.netdisk.util.NetdiskLog;

class BucketExploreScanListener
    implements LocalFileScannerStateMonitor.LocalFileScannerStateChangeListener
{

    final BucketExploreActivity activity;

    @Override
    public void onSdcardFileScanFinish()
    {
        NetdiskLog.debug("GrideExploreActivity", "onSdcardFileScanFinish()");
    }

    @Override
    public void onMediaStoreScanFinish()
    {
        NetdiskLog.debug("GrideExploreActivity", "onMediaStoreScanFinish()");
        // An AsyncTask can run only once, so a finished task is replaced by the one from
        // recreate() before execute.
        if (activity.mLoadTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            activity.mLoadTask = activity.mLoadTask.recreate();
            activity.mLoadTask.execute(new Void[0]);
        }
    }

    BucketExploreScanListener(BucketExploreActivity activity)
    {
        this.activity = activity;
    }
}
