/*
 * Queues downloads for a list of CloudFile entries: each file is matched to any existing transfer
 * task by its remote path, and the factory builds a processor from that task and the file, which
 * then runs with the listener attached. Batching follows the upload runnable: more than ten files
 * take the BatchLock and set the initializing flag, with a periodic 50 ms release. The finally
 * block unlocks, clears the flag and sends broadcast 103.
 */
package com.baidu.netdisk.task;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.batch.lock.BatchLock;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.task.loadProcess.DownloadFileProcesser;
import com.baidu.netdisk.task.loadProcess.DownloadFileProcesserFactory;
import com.baidu.netdisk.task.loadProcess.listener.OnProcessLoadFileListener;
import com.baidu.netdisk.task.wifitip.WifiOnlyTip;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

import java.util.Iterator;
import java.util.List;

class BatchDownloadRunnable implements Runnable {
    final TaskManager taskManager;
    final List fileList;
    final OnProcessLoadFileListener listener;
    final boolean showResult;

    BatchDownloadRunnable(TaskManager taskManager, boolean showResult,
                          OnProcessLoadFileListener listener, List fileList) {
        this.taskManager = taskManager;
        this.showResult = showResult;
        this.listener = listener;
        this.fileList = fileList;
    }

    @Override
    public void run() {
        // listener is used without a null check here, so callers passing showResult true must
        // supply one.
        if (showResult) {
            listener.onTaskReady(new WifiOnlyTip(NetDiskApplication.getInstance()
                .getResources().getString(R.string.download_file_all_added)));
        }

        boolean locked = false;
        int size = fileList.size();

        if (size > 10) {
            BatchLock.getInstance().lock();
            taskManager.setInitializing(true);
            locked = true;
        }

        try {
            int count = 0;
            final Iterator iterator = fileList.iterator();
            while (iterator.hasNext()) {
                final CloudFile cloudFile = (CloudFile) iterator.next();
                // The existing task is looked up by the file's remote path.
                final TransferTask task = taskManager.getDownloadTaskByName(cloudFile
                    .getFilePath());
                final DownloadFileProcesser processer = new DownloadFileProcesserFactory(task,
                    cloudFile).createProcesser();
                // The listener is attached before process so the processor can report through it.
                processer.setListener(listener);
                processer.process();
                // In large batches, briefly release the lock every 50 files
                if (count > 50 && locked) {
                    BatchLock.getInstance().unlock();
                    locked = false;
                    if (size > 10) {
                        Thread.sleep(50L);
                        BatchLock.getInstance().lock();
                        locked = true;
                    }
                    count = 0;
                }
                ++count;
                --size;
            }
        } catch (InterruptedException e) {
            // Interruption stops the loop with files left unprocessed; the finally block still
            // runs.
            NetdiskLog.warn("TaskManager", e.getMessage(), e);
        } finally {
            if (locked) {
                BatchLock.getInstance().unlock();
            }
            taskManager.setInitializing(false);
            HandlerBroadcaster.broadcast(103, -1, -1);
        }
    }
}
