/*
 * Validates local file URIs, builds a remote path for each accepted one, reports the validation
 * summary to the listener, then prepares and processes one upload per accepted file, all sharing a
 * progress map fetched in one query. Batches of more than ten files hold the global BatchLock and
 * flag the TaskManager as initializing. The finally block unlocks, clears the flag and sends
 * broadcast 102.
 */
package com.baidu.netdisk.task;

import android.net.Uri;
import android.util.Pair;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.batch.lock.BatchLock;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.task.loadProcess.LoadProgress;
import com.baidu.netdisk.task.loadProcess.UploadFileProcesser;
import com.baidu.netdisk.task.loadProcess.listener.OnProcessLoadFileListener;
import com.baidu.netdisk.task.wifitip.WifiOnlyTip;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class AsyncUploadRunnable implements Runnable {
    final TaskManager taskManager;
    final List uris;
    final String remoteDir;
    final OnProcessLoadFileListener listener;

    AsyncUploadRunnable(TaskManager taskManager, List uris, 
                        String remoteDir, OnProcessLoadFileListener listener) {
        this.taskManager = taskManager;
        this.uris = uris;
        this.remoteDir = remoteDir;
        this.listener = listener;
    }

    @Override
    public void run() {
        int count = uris.size();
        final UploadFileStats stats = new UploadFileStats(taskManager, count);
        final ArrayList fileList = new ArrayList();
        final ArrayList<String> remotePaths = new ArrayList<String>();

        // Rejected URIs are only counted by stats; fileList and remotePaths receive entries
        // together, so both hold the accepted files in the same order.
        for (Uri uri : (List<Uri>) uris) {
            if (stats != null && !stats.checkUri(uri)) {
                continue;
            }
            final String remotePath = taskManager.buildUploadPath(remoteDir, uri);
            remotePaths.add(remotePath);
            fileList.add(new Pair(uri.getPath(), remotePath));
        }

        if (listener != null) {
            listener.onTaskReady(new WifiOnlyTip(stats.getResultMessage()));
        }

        final long startTime = System.currentTimeMillis();
        final HashMap<String, LoadProgress> progressMap = new FileSystemProviderHelper(AccountUtils.getInstance()
            .getBduss()).getLoadProgressMap(NetDiskApplication.instance, remotePaths);

        boolean locked = false;
        int size = fileList.size();

        // The threshold uses accepted files, not the URI count: 12 URIs with 3 rejected give size
        // 9 and run unlocked.
        if (size > 10) {
            BatchLock.getInstance().lock();
            taskManager.setInitializing(true);
            locked = true;
        }

        try {
            int iterations = 0;
            final Iterator iterator = fileList.iterator();
            while (iterator.hasNext()) {
                final Pair filePair = (Pair) iterator.next();
                new UploadFileProcesser((String) filePair.first, (String) filePair.second,
                    progressMap).prepare().process();
                
                // In large batches, briefly release the lock every 50 files
                if (iterations > 50 && locked) {
                    BatchLock.getInstance().unlock();
                    locked = false;
                    // size counts the files not yet finished, current one included; once ten or
                    // fewer remain, the lock is not taken again and the rest run unlocked.
                    if (size > 10) {
                        Thread.sleep(50L);
                        BatchLock.getInstance().lock();
                        locked = true;
                    }
                    iterations = 0;
                }
                ++iterations;
                --size;
            }
        } catch (InterruptedException e) {
            // An interrupt during the sleep ends the loop, so the remaining files are not
            // processed; it is only logged.
            NetdiskLog.warn("TaskManager", e.getMessage(), e);
        } finally {
            if (locked) {
                BatchLock.getInstance().unlock();
            }
            taskManager.setInitializing(false);
            HandlerBroadcaster.broadcast(102, -1, -1);
        }
        
        long cost = System.currentTimeMillis() - startTime;
        NetdiskLog.verbose("TaskManager", "asyncProcessUploadFile  cost = " + cost);
    }
}
