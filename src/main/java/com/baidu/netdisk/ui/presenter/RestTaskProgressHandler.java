/*
 * Handles the two messages of the task progress polling loop for a weakly held
 * RestTaskProgressQueryPolling owner. Message 100 begins a polling round under the class lock.
 * Message 101 carries the downloading task ids read by RestTaskQueryRunnable. It then either sends
 * them to the service for a progress query, with results going to the owner's receiver, or ends
 * polling by clearing owner.polling when there are no ids or no network.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.Intent;
import android.os.Message;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.CollectionUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.WeakHandler;

import java.util.ArrayList;

class RestTaskProgressHandler extends WeakHandler<RestTaskProgressQueryPolling> {

    public RestTaskProgressHandler(RestTaskProgressQueryPolling owner) {
        super(owner);
    }

    @Override
    protected void handleMessage2(RestTaskProgressQueryPolling owner, Message msg) {
        switch (msg.what) {
        case 100:
            // Locks on the polling class, so beginPolling never overlaps other code that
            // synchronizes on that class.
            synchronized (RestTaskProgressQueryPolling.class) {
                if (owner != null) {
                    owner.beginPolling();
                }
            }
            break;
        case 101:
            Intent taskIntent = (Intent) msg.obj;
            // RestTaskQueryRunnable puts the ids under this extra.
            ArrayList<String> ids = taskIntent.getStringArrayListExtra("query_uncomplete_task_list");
            NetdiskLog.debug("PollingUtil", "onRestTasksProgressQuery ::ids " + ids);
            // With no ids or no connection, polling is marked stopped instead of sending a query.
            if(CollectionUtils.isEmpty(ids)
                    || !NetworkUtils.isNetworkConnected(NetDiskApplication.getInstance())) {
                NetdiskLog.debug("PollingUtil", "no downloading task,or no network no need query");
                // 当前没有需要查询进度的任务,或者没有网络连接，所以无需进行查询
                owner.polling = false;
                break;
            }

            FileSystemServiceHelper.queryRestTasksProgress(NetDiskApplication.getInstance(), owner.receiver, ids);

            break;
        }
    }
}
