/*
 * Writes a list of fetched offline file info into the offline resource table, matching rows by
 * task id. The context is read from the presenter's view only when run executes, so a view that is
 * detached by then hands the provider a null context, as IView allows.
 */
package com.baidu.netdisk.ui.presenter;

import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;

import java.util.ArrayList;

/**
 * 将获取的离线资源信息更新到离线资源表
 *
 */
class OfflineResourcesFileInfoRunnable implements Runnable {

    final ResourcesProviderHelper provider;
    /**
     * The raw list is passed to the provider unchanged. Nothing here checks its elements or
     * whether it is empty.
     */
    final ArrayList fileInfoList;
    final OfflineResourcesPresenter.OfflineFileInfoResultReceiver receiver;

    OfflineResourcesFileInfoRunnable(OfflineResourcesPresenter.OfflineFileInfoResultReceiver receiver, ResourcesProviderHelper provider, ArrayList list) {
        this.receiver = receiver;
        this.provider = provider;
        this.fileInfoList = list;
    }

    @Override
    public void run() {
        // The same task-id update as OfflineFileInfoRunnable, reached through
        // OfflineResourcesPresenter's receiver.
        provider.updateOfflineResourcesByTaskId(this.receiver.presenter.view.getContext(), fileInfoList);
    }
}
