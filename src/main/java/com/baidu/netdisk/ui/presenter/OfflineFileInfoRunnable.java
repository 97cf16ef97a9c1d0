/*
 * Writes fetched offline file info back into the offline resource table through the helper, with
 * rows matched by task id and the application context used. All work happens in run, so the caller
 * chooses the thread.
 */
package com.baidu.netdisk.ui.presenter;

import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;

import java.util.ArrayList;

/**
 * 将获取的离线资源信息更新到离线资源表
 *
 */
class OfflineFileInfoRunnable implements Runnable {

    final ArrayList fileInfoList;
    final ResourcesProviderHelper provider;
    final WapResourcePresenter.OfflineFileInfoResultReceiver receiver;

    OfflineFileInfoRunnable(WapResourcePresenter.OfflineFileInfoResultReceiver receiver,
                            ResourcesProviderHelper provider, ArrayList fileInfoList) {
        this.receiver = receiver;
        this.provider = provider;
        this.fileInfoList = fileInfoList;
    }

    @Override
    public void run() {
        // The whole list goes to the helper's task-id based update in one call.
        provider.updateOfflineResourcesByTaskId(com.baidu.netdisk.NetDiskApplication.getInstance(), fileInfoList);
    }
}
