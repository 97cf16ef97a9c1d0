/*
 * Creates one download task and records extra data for it. The local target path is the configured
 * download root joined to a remote path, and the task is added to the manager. Three extra strings
 * are stored against the new task id in an offline resource table for the current user. An
 * optional receiver is then told that this succeeded.
 */
package com.baidu.netdisk.task;

import android.content.Context;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.resources.OfflineResourceDao;
import com.baidu.netdisk.util.Setting;

class CreateDownloadTaskRunnable implements Runnable {
    
    final TaskManager manager;
    
    final String path;
    final String name;
    final long size;
    final Context context;
    final String extra1;
    final String extra2;
    final String extra3;
    final TaskResultReceiver receiver;
    
    CreateDownloadTaskRunnable(final TaskManager manager, final String path, final String name, 
            final long size, final Context context, final String extra1, final String extra2,
            final String extra3, final TaskResultReceiver receiver) {
        this.manager = manager;
        this.path = path;
        this.name = name;
        this.size = size;
        this.context = context;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        final StringBuilder sb = new StringBuilder();
        String prefix = Setting.getDownloadRoot(NetDiskApplication.getContext());
        sb.append(prefix);
        // A slash is added only when path lacks one, so root "R" with "a/b" or with "/a/b" both
        // give "R/a/b"; a null path is appended as the text "null".
        if (null != path && !path.startsWith("/")) {
            sb.append("/");
        }
        sb.append(path);
        TransferTask dTask = new DownloadTask(sb.toString(), name, size);
        dTask.setFileName("2");
        manager.addTask(dTask);
        // This runs after addTask, so the row is keyed by the task id as it stands once the task
        // has been added.
        new OfflineResourceDao(AccountUtils.getInstance().getUid()).insert(context, dTask.taskId,
                extra1, extra2, extra3);
        // The receiver is optional, and it is not reached if any step above throws.
        if (null != receiver) {
            receiver.sendSuccess();
        }
    }
}
