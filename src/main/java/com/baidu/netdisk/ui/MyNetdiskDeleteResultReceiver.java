/*
 * Turns the file service's reply to a delete request into feedback for the user. Code 1 shows a
 * success or system-folder message and reloads the folder. Code 2 shows a network or failure
 * message and passes any error code to the account's common error handling. Code 3 asks the user
 * to wait while a directory listing is in progress. Any other code is ignored.
 */
package com.baidu.netdisk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

class MyNetdiskDeleteResultReceiver extends ResultReceiver
{
    final MyNetdiskActivity activity;

    MyNetdiskDeleteResultReceiver(final MyNetdiskActivity activity, final Handler handler) {
        super(handler);
        this.activity = activity;
    }
    
    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            default: {
                break;
            }
            // Code 1: the folder is reloaded in both branches, so the list matches the server even
            // when the system-folder message is shown instead of success.
            case 1: {
                if (this.activity.bDelFileIncludeSystemFolder) {
                    ToastUtils.showToast(this.activity, R.string.file_delete_system_folder_error);
                }
                else {
                    ToastUtils.showToast(this.activity, R.string.file_delete_success);
                }
                this.activity.refreshAfterDelete();
                break;
            }
            case 2: {
                if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                    ToastUtils.showToast(this.activity.getApplicationContext(), R.string.network_exception_message);
                }
                else {
                    ToastUtils.showToast(this.activity, R.string.file_delete_failed);
                }
                // The error code is handled after the toast, so account-wide errors get their own
                // handling on top of the generic failure message.
                if (resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {
                    final int errorCode = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                    AccountUtils.getInstance().handleCommonError(this.activity, errorCode);
                    break;
                }
                break;
            }
            case 3: {
                // Code 3 carries the blocking action's name in EXTRA_RESULT; the try-later message
                // appears only when that action is a directory listing.
                if (FileSystemServiceHelper.isGetDirectoryFileListAction(resultData.getString("com.baidu.netdisk.EXTRA_RESULT"))) {
                    ToastUtils.showToastById(R.string.is_refreshing_try_later);
                }
                break;
            }
        }
    }
}
