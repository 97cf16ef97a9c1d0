/*
 * When run, deletes the stored offline resource that has the given task id, reaching the
 * presenter's resources helper and its view's context through the held receiver.
 */
package com.baidu.netdisk.ui.presenter;

/**
 * 删除单个Rest下载离线资源交互类
 *
 */
class CancelledTaskCleaner implements Runnable {

    final String taskId;
    final OfflineResourcesPresenter.CancelRestTaskReceiver receiver;

    CancelledTaskCleaner(OfflineResourcesPresenter.CancelRestTaskReceiver receiver, String taskId) {
        this.receiver = receiver;
        this.taskId = taskId;
    }

    @Override
    public void run() {
        receiver.presenter.resourcesHelper.deleteOfflineResourceByTaskId(receiver.presenter.view.getContext(), taskId);
    }
}
