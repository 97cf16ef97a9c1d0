/*
 * Passes transfer-task messages to an album backup view that it holds only weakly, so a queued
 * message does not keep the view alive. Messages with what 104 or 105 carry a TransferTask in obj,
 * and the handler refreshes the view with it. Every other message is only logged.
 */
package com.baidu.netdisk.ui.view;

import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.NetdiskLog;

import java.lang.ref.WeakReference;

class AlbumBackupHandler extends Handler {
    
    private WeakReference<AlbumBackupFragmentView> viewRef;
    
    public AlbumBackupHandler(AlbumBackupFragmentView view) {
        this.viewRef = new WeakReference<>(view);
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        NetdiskLog.d("AlbumBackupFragmentView", "msg.what::" + msg.what);
        AlbumBackupFragmentView view = viewRef.get();
        // The message is dropped once the view has been collected or is being destroyed, so no
        // refresh reaches a dead view.
        if (view == null || view.isDestroying()) {
            return;
        }
        switch (msg.what) {
            case 104:
            case 105:
                NetdiskLog.d("AlbumBackupFragmentView", "TransferListAcitivity taskid =" + msg.arg1);
                TransferTask curTransferTask = (TransferTask)msg.obj;
                view.refresh(curTransferTask);
                break;
            default:
                break;
        }
    }
}
