/*
 * Turns a list of FileItem entries into download work. For each item it looks up a download task
 * by the item's path, builds a LoadProcess from the task and the item, and runs it with the
 * caller's listener. When there are more than ten files, the writes are grouped into database
 * transactions and the manager is marked as initializing. The finally block closes any open
 * transaction, clears the flag and sends message 103.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.database.core.DatabaseManager;
import com.baidu.netdisk.model.FileItem;
import com.baidu.netdisk.task.loadProcess.DownloadProcessBuilder;
import com.baidu.netdisk.task.loadProcess.LoadProcess;
import com.baidu.netdisk.task.loadProcess.listener.OnProcessLoadFileListener;
import com.baidu.netdisk.task.action.WifiOnlyAction;
import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

import java.util.Iterator;
import java.util.List;

class LoadFilesRunnable implements Runnable {
    
    final TaskManager manager;
    
    final boolean showProgress;

    final OnProcessLoadFileListener listener;

    /**
     * Elements are read as FileItem, so any other element type fails with a ClassCastException
     * partway through the list.
     */
    final List files;
    
    LoadFilesRunnable(TaskManager manager, final boolean showProgress, 
            final OnProcessLoadFileListener listener, final List files
            ) {
        this.manager = manager;
        this.showProgress = showProgress;
        this.listener = listener;
        this.files = files;
    }
    
    @Override
    public void run() {
        boolean batchInsert = false;
        // With showProgress true the listener must be non-null, or this throws before any file is
        // handled.
        if (showProgress) {
            listener.onTaskReady(
                    new WifiOnlyAction(NetDiskApplication.getContext().getResources().getString(
                            R.string.download_file_all_added)));
        }
        int count = files.size();
        if (count > 10) {
            DatabaseManager.getInstance().beginTransaction();
            manager.setInitializing(true);
            batchInsert = true;
        }
        try {
            int index = 0;
            String remoteDir;
            // count is decremented after each item, so inside the body it counts the current item
            // plus those after it.
            for (Iterator<FileItem> iterator = files.iterator(); iterator
                    .hasNext(); count--) {
                FileItem transfer = iterator.next();
                remoteDir = transfer.getPath();
                TransferTask task = manager.getDownloadTaskByName(remoteDir);
                final LoadProcess process = new DownloadProcessBuilder(task, transfer)
                        .build();
                process.setListener(listener);
                process.process();

                // index is checked before it is incremented. The first commit therefore falls on
                // item 52 and later ones every 51 items. For 60 files, count is 9 at item 52, so
                // the remaining items run with no transaction.
                if (index > 50 && batchInsert) {
                    DatabaseManager.getInstance().endTransaction();
                    // the transaction is only reopened when more than 10 files remain
                    batchInsert = false;
                    if (count > 10) {
                        // An interrupt during this pause ends the loop in the catch below, and any
                        // files not yet processed are skipped.
                        Thread.sleep(50);
                        DatabaseManager.getInstance().beginTransaction();
                        batchInsert = true;
                    }
                    index = 0;
                }
                ++index;
            }
        } catch (InterruptedException e) {
            NetdiskLog.error("TaskManager", e.getMessage(), e);
        } finally {
            // batchInsert is false when the last commit did not reopen a transaction, which keeps
            // endTransaction from running twice.
            if (batchInsert) {
                DatabaseManager.getInstance().endTransaction();
            }
            manager.setInitializing(false);
            MessageUtil.sendMsg(103, -1, -1);
        }
        
    }
}
