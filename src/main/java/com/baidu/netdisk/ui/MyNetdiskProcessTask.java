/*
 * Asynchronous process task whose work writes a log entry and starts a diff through the file
 * system service helper, passing the application instance and null.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.timer.AsyncProcessTask;

class MyNetdiskProcessTask extends AsyncProcessTask {
    final MyNetdiskActivity activity;

    MyNetdiskProcessTask(MyNetdiskActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void doProcess() {
        NetdiskLog.d("MyNetdiskActivity", "doProcess");
        FileSystemServiceHelper.startDiff(NetDiskApplication.instance, null);
    }

}
