/*
 * When run, deletes in one call the stored offline resources that have any of the given task ids,
 * reaching the presenter's resources helper and its view's context through the held receiver.
 */
package com.baidu.netdisk.ui.presenter;

import java.util.ArrayList;

/**
 * 删除多个Rest下载离线资源交互类
 *
 */
class DeletedTasksCleaner implements Runnable {

    final ArrayList taskIds;
    final OfflineResourcesPresenter.DeleteRestTaskReceiver receiver;

    DeletedTasksCleaner(OfflineResourcesPresenter.DeleteRestTaskReceiver receiver,
                           ArrayList taskIds) {
        this.receiver = receiver;
        this.taskIds = taskIds;
    }

    @Override
    public void run() {
        receiver.presenter.resourcesHelper.deleteOfflineResourcesByTaskIds(receiver.presenter.view.getContext(), taskIds);
    }
}
