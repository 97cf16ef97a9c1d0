/*
 * Timer task that SelectFolderActivity hands to its NetworkRequestManager; each doProcess starts a
 * server diff through the activity.
 */
package com.baidu.netdisk.pickfile;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.timer.AsyncProcessTask;

/**
 * 定时差量任务
 *
 */
class DiffTimerTask extends AsyncProcessTask
{

    final SelectFolderActivity activity;

    @Override
    public void doProcess()
    {
        NetdiskLog.debug("SelectFolderActivity", "doProcess");
        // The result arrives at the activity's mDiffResultReceiver.
        activity.diff();
    }

    DiffTimerTask(SelectFolderActivity activity)
    {
        super();
        this.activity = activity;
    }
}
