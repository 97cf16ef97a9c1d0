/*
 * Reads the ids of offline tasks still in DOWNLOADING status from the resource provider. It hands
 * them to the owner's poll handler as message 101, wrapped in an Intent extra. The handler then
 * either queries their progress or stops polling.
 */
package com.baidu.netdisk.ui.presenter;

import android.content.Intent;
import android.os.Message;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;

import java.util.ArrayList;

class RestTaskQueryRunnable implements Runnable {

    final RestTaskProgressQueryPolling owner;

    RestTaskQueryRunnable(RestTaskProgressQueryPolling owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String bduss = AccountUtils.getInstance().getBduss();
        ResourcesProviderHelper providerHelper = new ResourcesProviderHelper(bduss);

        // An empty result is treated by the handler as nothing to poll.
        ArrayList<String> ids =
                providerHelper.queryTaskIdsByStatus(NetDiskApplication.getInstance(), OfflineResourceEnum.DOWNLOADING);

        Message message = new Message();
        Intent taskIntent = new Intent();
        taskIntent.putStringArrayListExtra("query_uncomplete_task_list", ids);
        message.obj = taskIntent;
        message.what = 101;
        // Posting to the handler moves the next step onto that handler's thread.
        owner.pollHandler.sendMessage(message);
    }

}
