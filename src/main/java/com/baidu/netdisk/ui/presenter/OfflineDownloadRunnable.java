/*
 * Inserts an offline resource into the resources table through the helper with the application
 * context, then starts RestTaskProgressQueryPolling so the new task's progress gets polled. All
 * work happens in run, so the caller chooses the thread.
 */
package com.baidu.netdisk.ui.presenter;

import com.baidu.netdisk.model.resources.OfflineResource;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;

/**
 * 添加离线下载资源，并启动轮询
 *
 */
class OfflineDownloadRunnable implements Runnable {

    final OfflineResource resource;
    final ResourcesProviderHelper provider;
    final WapResourcePresenter.OfflineDownloadResultReceiver receiver;

    OfflineDownloadRunnable(WapResourcePresenter.OfflineDownloadResultReceiver receiver,
                            ResourcesProviderHelper provider, OfflineResource resource) {
        this.receiver = receiver;
        this.provider = provider;
        this.resource = resource;
    }

    @Override
    public void run() {
        // The application context keeps the insert independent of any screen.
        provider.insertOfflineResource(com.baidu.netdisk.NetDiskApplication.getInstance(), resource);
        RestTaskProgressQueryPolling.getInstance().startPolling();
        RestTaskProgressQueryPolling.getInstance().startPolling();
    }
}
