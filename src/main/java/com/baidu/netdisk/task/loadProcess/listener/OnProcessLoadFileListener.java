package com.baidu.netdisk.task.loadProcess.listener;

import com.baidu.netdisk.task.wifitip.TipAction;

/**
 * 下载文件的过程回调
 */
public interface OnProcessLoadFileListener {

    /**
     * 任务开始
     */
    void onStart();

    /**
     * A task was added to the queue (or restored); taskId is its id.
     */
    void onTaskReady(int taskId);

    /**
     * 任务已添加到下载任务队列中
     *
     * @param tipAction 3G/2G的提醒提示动作
     */
    void onTaskReady(TipAction tipAction);

}
