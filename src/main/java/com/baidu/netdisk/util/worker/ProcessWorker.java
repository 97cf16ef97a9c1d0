package com.baidu.netdisk.util.worker;

import com.baidu.netdisk.util.timer.AsyncProcessTask;

/**
 * A periodic piece of work run by a timer: the worker form of {@link AsyncProcessTask}, which a
 * {@link com.baidu.netdisk.util.timer.NetworkRequestManager} runs through
 * {@link AsyncProcessTask#doProcess()}.
 */
public abstract class ProcessWorker extends AsyncProcessTask {
}
