/*
 * When the ProcessWorker runs doProcess, this logs and starts FileMetaService with the application
 * context and a null second argument.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.service.FileMetaService;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.worker.ProcessWorker;

class DoProcessTask extends ProcessWorker {
    
    final TaskManager manager;
    
    DoProcessTask(final TaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void doProcess() {
        NetdiskLog.debug("TaskManager", "doProcess");
        FileMetaService.start(NetDiskApplication.appContext, null);
    }
}
