/*
 * Handles the reply to a move request. On success it clears the selection, leaves selection mode
 * and confirms. On failure it shows a network error or the generic move failure, or hands the
 * error code to account handling. A partial failure with a list of failed items is passed to
 * MoveResultTask with the receiver itself. Code 3 tells the user a refresh is in progress.
 */
package com.baidu.netdisk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.InfoResponse;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;

class MyNetdiskMoveResultReceiver extends ResultReceiver
{
    final MyNetdiskActivity activity;

    MyNetdiskMoveResultReceiver(final MyNetdiskActivity activity, final Handler handler) {
        super(handler);
        this.activity = activity;
    }
    
    // appends the quoted file name of the response's path, followed by a full-width comma
    final void appendFileName(final StringBuilder builder, final InfoResponse response) {
        final String fileName = PathUtils.getFileName(response.path);
        builder.append("\"").append(fileName).append("\"\uff0c");
    }
    
    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case 1: {
                NetdiskStatisticsLog.addCount("move_file_success");
                this.activity.dismissLoadingDialog();
                // The positions and the items are both cleared before cancel(), so the selection
                // is empty when selection mode ends.
                this.activity.selectedItemPositions.clear();
                this.activity.selectedItems.clear();
                this.activity.cancel();
                ToastUtils.showToast(this.activity.getApplicationContext(), R.string.move_success);
                break;
            }
            case 2: {
                // This is read before any branch changes the activity, so MoveResultTask sees the
                // mode the move started in.
                final boolean notViewMode = !this.activity.isViewMode;
                if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                    // For a network error the selection stays, so the user can retry the same
                    // move.
                    this.activity.dismissLoadingDialog();
                    ToastUtils.showToast(this.activity.getApplicationContext(), R.string.network_exception_message);
                    break;
                }
                if (resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {
                    this.activity.dismissLoadingDialog();
                    this.activity.selectedItemPositions.clear();
                    this.activity.selectedItems.clear();
                    this.activity.cancel();
                    final int errorCode = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                    AccountUtils.getInstance().handleCommonError(this.activity, errorCode);
                    break;
                }
                final ArrayList failedItems = resultData.getParcelableArrayList("com.baidu.netdisk.EXTRA_RESULT");
                // With no list of failed items, the dialog closes and a generic failure is shown;
                // the selection is kept.
                if (failedItems == null) {
                    this.activity.dismissLoadingDialog();
                    ToastUtils.showToast(this.activity.getApplicationContext(), R.string.move_failed);
                    break;
                }
                // part of the selection was moved
                if (this.activity.selectedItemPositions.size() > failedItems.size()) {
                    NetdiskStatisticsLog.addCount("move_file_success");
                }
                // The loading dialog is left open on this path and the task gets the whole bundle.
                new MoveResultTask(this, failedItems, notViewMode, resultData).execute(new Void[0]);
                break;
            }
            case 3: {
                this.activity.dismissLoadingDialog();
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
