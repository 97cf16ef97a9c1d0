/*
 * Handles the reply to a directory list request. It counts down the animation counter shared with
 * the diff receiver, closes the loading dialog and ends the refresh animation when the counter
 * reaches zero. Code 1 stops both pull views as successful. Code 2 stops them as failed and
 * reports why. Code 3 asks the user to wait while a delete is in progress.
 */
package com.baidu.netdisk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

class MyNetdiskDirectoryListResultReceiver extends ResultReceiver
{
    final MyNetdiskActivity activity;

    MyNetdiskDirectoryListResultReceiver(final MyNetdiskActivity activity, final Handler handler) {
        super(handler);
        this.activity = activity;
    }
    
    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // The counter is decremented before it is compared with zero. For a reply that brings it
        // from 1 to 0, requestEnd runs here.
        this.activity.animCount.decrementAndGet();
        this.activity.dismissLoadingDialog();
        if (this.activity.animCount.intValue() == 0) {
            this.activity.requestEnd();
        }
        NetdiskLog.v("MyNetdiskActivity", "list back anim count = " + this.activity.animCount.intValue());
        switch (resultCode) {
            default: {
                // Unknown codes return before the pull views are told the refresh ended; only the
                // counter and the dialog were updated for them.
                return;
            }
            case 1: {
                NetdiskLog.i("MyNetdiskActivity", "mGetDirectoryFileListResultReceiver::STATUS_SUCCESS");
                this.activity.mListView.onRefreshComplete(true);
                this.activity.mPullRefreshGridView.onRefreshComplete(true);
                break;
            }
            case 2: {
                this.activity.mListView.onRefreshComplete(false);
                this.activity.mPullRefreshGridView.onRefreshComplete(false);
                NetdiskLog.i("MyNetdiskActivity", "mGetDirectoryFileListResultReceiver::STATUS_FAILED");
                // A network error and a failure without an error code both show the network
                // message. A failure with an error code goes only to the common account handler,
                // with no toast here.
                if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                    ToastUtils.showToast(this.activity.getApplicationContext(), R.string.network_exception_message);
                }
                else if (resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {
                    final int errorCode = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                    AccountUtils.getInstance().handleCommonError(this.activity, errorCode);
                }
                else {
                    ToastUtils.showToast(this.activity.getApplicationContext(), R.string.network_exception_message);
                }
                break;
            }
            case 3: {
                // Code 3 names the blocking action in EXTRA_RESULT; only a running delete makes
                // the try-later message appear.
                if (FileSystemServiceHelper.isDeleteAction(resultData.getString("com.baidu.netdisk.EXTRA_RESULT"))) {
                    ToastUtils.showToastById(R.string.is_deleting_try_later);
                }
                break;
            }
        }
    }
}
