/*
 * Implements all three OnProcessLoadFileListener callbacks as empty methods, so subclasses
 * override only the callbacks they need.
 */
package com.baidu.netdisk.task.loadProcess.listener;

import com.baidu.netdisk.task.wifitip.TipAction;

/**
 * 文件下载的基础监听器
 */
abstract class BaseLoadFileListener implements OnProcessLoadFileListener {

    /**
     * 任务开始
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onTaskReady(TipAction tipAction) {

    }

    @Override
    public void onTaskReady(int taskId) {

    }
}
