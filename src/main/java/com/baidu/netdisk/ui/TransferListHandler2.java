/*
 * Refreshes the transfer list activity on messages. 100 and 102 refresh the upload adapter, 101
 * and 103 refresh the download adapter, 112 shows a toast, and 111 is only logged. Nothing happens
 * when the activity is gone, is being destroyed, or while a bulk operation runs.
 */
package com.baidu.netdisk.ui;

import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;

class TransferListHandler2 extends Handler {
    /**
     * A weak reference means the handler does not hold the activity; once it is cleared, every
     * message is a no-op.
     */
    private WeakReference<TransferListActivity> activityRef;
    
    public TransferListHandler2(TransferListActivity _activity) {
        activityRef = new WeakReference<TransferListActivity>(_activity);
    }

    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        TransferListActivity activity = activityRef.get();
        if( activity != null ){
            NetdiskLog.debug("TransferListActivity", "TransferListAcitivity " + msg.what);
            if (activity.isDestroying() == true) {
                return;
            }

            // TransferOperationTask sets this static flag for its whole run and refreshes the
            // current adapter itself afterwards. Updates arriving in that window are dropped, not
            // queued.
            if(TransferListActivity.isMultiOperating){
               return;
            }

            switch (msg.what) {
                case 100:
                    // Either adapter may be null, in which case the refresh is skipped.
                    if(activity.mUploadTaskAdapter != null){
                        activity.mUploadTaskAdapter.refreshAll();
                    }
                    break;

                case 101:
                    if(activity.mDownloadTaskAdapter != null){
                        activity.mDownloadTaskAdapter.refreshAll();
                    }
                    break;

                case 102:
                    if(activity.mUploadTaskAdapter != null){
                        activity.mUploadTaskAdapter.refreshAll();
                    }
                    NetdiskLog.debug("TransferListActivity", "TransferListAcitivity  MessageUtil.message_upload_update");
                    break;

                case 103:
                    if(activity.mDownloadTaskAdapter != null){
                        activity.mDownloadTaskAdapter.refreshAll();
                    }
                    break;

                case 112:
                    ToastUtils.showToast(activity, R.string.my_netdisk_list_not_exit);
                    break;
                    
                case 111:
                    NetdiskLog.verbose("TransferListActivity", "backUpHandler::ElectricPowerListener::ALBUMSETTINGS_BACKUP_REFRESH_INIT");
                    break;
            }
        }
    }

}
