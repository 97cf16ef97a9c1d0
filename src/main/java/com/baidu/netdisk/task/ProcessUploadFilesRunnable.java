/*
 * Turns selected content URIs into upload work under one remote directory. A first pass asks
 * UploadSelectionSummary to accept each URI, builds its remote path, and keeps local and remote
 * path pairs. The listener then gets a WifiOnlyAction carrying the summary's message. A single
 * BackupTaskProvider query fetches file info for all the remote paths, and each pair is built into
 * a LoadProcess and run. When there are more than ten pairs the writes are batched in database
 * transactions. The finally block closes any open one, clears initializing and sends message 102.
 */
package com.baidu.netdisk.task;

import android.net.Uri;
import android.util.Pair;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.database.core.DatabaseManager;
import com.baidu.netdisk.provider.BackupTaskProvider;
import com.baidu.netdisk.task.loadProcess.LoadProcess;
import com.baidu.netdisk.task.loadProcess.UploadFileInfo;
import com.baidu.netdisk.task.loadProcess.UploadProcessBuilder;
import com.baidu.netdisk.task.loadProcess.listener.OnProcessLoadFileListener;
import com.baidu.netdisk.task.action.WifiOnlyAction;
import com.baidu.netdisk.util.MessageUtil;
import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class ProcessUploadFilesRunnable implements Runnable {
    
    final TaskManager manager;
    
    /**
     * Each element is cast to Uri, so any other type fails with a ClassCastException.
     */
    final List uris;
    final String remoteDir;
    final OnProcessLoadFileListener listener;
    
    ProcessUploadFilesRunnable(final TaskManager manager, final List uris, 
            final String remoteDir, final OnProcessLoadFileListener listener) {
        this.manager = manager;
        this.uris = uris;
        this.remoteDir = remoteDir;
        this.listener = listener;
    }

    @Override
    public void run() {
        final int size = uris.size();
        // The summary is given the full URI count before any filtering.
        final UploadSelectionSummary summary = new UploadSelectionSummary(manager, size);
        boolean batchInsert = false;
        final ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
        final ArrayList<String> remotePaths = new ArrayList<String>();
        Iterator iterator = uris.iterator();
        while (iterator.hasNext()) {
            Uri uri = (Uri)iterator.next();
            // A URI that tryAddFile rejects gets no remote path and no task.
            if (summary != null && !summary.tryAddFile(uri)) {
                continue;
            }
            String remotePath = manager.buildUploadPath(remoteDir, uri);
            remotePaths.add(remotePath);
            // The local side is the URI's path component. list and remotePaths are filled in the
            // same order.
            list.add(new Pair<String, String>(uri.getPath(), remotePath));
        }
        if (listener != null) {
            listener.onTaskReady(new WifiOnlyAction(summary.getResultMessage()));
        }
        long startTime = System.currentTimeMillis();
        
        BackupTaskProvider provider = new BackupTaskProvider(AccountUtils.getInstance().getUid());
        // This one lookup, made before the loop, lets each UploadProcessBuilder read existing info
        // from the map instead of querying once per file.
        final HashMap<String, UploadFileInfo> fileMap = provider.getFileInfoMap(NetDiskApplication.appContext, remotePaths);
        
        // The count is of accepted pairs, not of URIs. For example, 15 URIs with 6 rejected leaves
        // 9 pairs, and no transaction is opened.
        int count = list.size();
        if (count > 10) {
            DatabaseManager.getInstance().beginTransaction();
            manager.setInitializing(true);
            batchInsert = true;
        }
        try {
            int index = 0;
            for (Iterator<Pair<String, String>> iter = list.iterator(); iter.hasNext(); count--) {
                final Pair<String, String> pair = iter.next();
                LoadProcess process = new UploadProcessBuilder(pair.first,
                        pair.second, fileMap).build();
                process.process();
                // As index is checked before ++, the first commit comes on pair 52 and later ones
                // every 51 pairs. A new transaction is opened only while count is still above ten.
                if (index > 50 && batchInsert) {
                    DatabaseManager.getInstance().endTransaction();
                    // the transaction is only reopened when more than 10 files remain
                    batchInsert = false;
                    if (count > 10) {
                        // An interrupt here jumps to the catch, and the pairs not yet processed
                        // get no task.
                        Thread.sleep(50);
                        DatabaseManager.getInstance().beginTransaction();
                        batchInsert = true;
                    }
                    index = 0;
                }
                ++index;
            }
        } catch (final InterruptedException e) {
            NetdiskLog.error("TaskManager", e.getMessage(), e);
        } finally {
            // batchInsert is false when the last commit did not reopen a transaction, so
            // endTransaction is not called a second time.
            if (batchInsert) {
                DatabaseManager.getInstance().endTransaction();
            }
            manager.setInitializing(false);
            MessageUtil.sendMsg(102, -1, -1);
        }
        // The timing starts after the listener call, so it covers the provider query and the
        // processing loop but not the first pass.
        NetdiskLog.debug("TaskManager", "asyncProcessUploadFile  cost = " + (System.currentTimeMillis() - startTime));
    }

}
