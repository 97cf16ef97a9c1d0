/*
 * Handles the reply to a rename request. Code 1 counts the success, leaves edit mode, resets the
 * left button and confirms. Code 2 shows a network error, a name-taken message or a generic
 * failure, unless the account's common handler takes the error code. Code 3 tells the user a
 * directory listing is in progress.
 */
package com.baidu.netdisk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

class MyNetdiskRenameResultReceiver extends ResultReceiver
{
    final MyNetdiskActivity activity;

    MyNetdiskRenameResultReceiver(final MyNetdiskActivity activity, final Handler handler) {
        super(handler);
        this.activity = activity;
    }
    
    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case 1: {
                NetdiskStatisticsLog.addCount("rename_file_success");
                // cancel() comes before changeLeftButtonMode(), so the button is redrawn for the
                // mode the activity has after leaving selection.
                this.activity.cancel();
                this.activity.changeLeftButtonMode();
                ToastUtils.showToast(this.activity.getApplicationContext(), R.string.rename_success);
                break;
            }
            case 2: {
                // A network error is checked first and ends the case, so any error code in the
                // same bundle is not looked at.
                if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                    ToastUtils.showToast(this.activity.getApplicationContext(), R.string.network_exception_message);
                    break;
                }
                if (resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {
                    final int errorCode = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                    // When the common handler takes the code it gives the only feedback, and no
                    // rename message is shown.
                    if (!AccountUtils.getInstance().handleCommonError(this.activity, errorCode)) {
                        // -8: the new name is already taken
                        if (-8 == errorCode) {
                            ToastUtils.showToast(this.activity.getApplicationContext(), R.string.rename_failed_exist);
                            break;
                        }
                        ToastUtils.showToast(this.activity.getApplicationContext(), R.string.rename_failed);
                        break;
                    }
                    break;
                }
                else {
                    ToastUtils.showToast(this.activity.getApplicationContext(), R.string.rename_failed);
                    break;
                }
            }
            case 3: {
                // Code 3 reports the blocking action in EXTRA_RESULT; only a directory listing
                // makes the try-later message appear.
                if (FileSystemServiceHelper.isGetDirectoryFileListAction(resultData.getString("com.baidu.netdisk.EXTRA_RESULT"))) {
                    ToastUtils.showToastById(R.string.is_refreshing_try_later);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
