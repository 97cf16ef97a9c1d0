/*
 * Callbacks NetworkTask makes on start, for progress and on completion, each passing the task
 * itself.
 */
package com.baidu.netdisk.network;

/**
 * 异步接口
 */
public interface TaskListener {
    
    public void taskCompleted(NetworkTask task, NetworkResponse response);

    public void taskStarted(NetworkTask task);
    
    public void taskProgress(NetworkTask task, TransferProgress progress);
    
    
}
