/*
 * Handles the reply to a folder diff, the pull-to-refresh sync of the file list. Every reply first
 * clears the activity's diff flags, closes the loading dialog and counts down the shared animation
 * counter. Only then are the result codes looked at. Code 2 stops both pull views as failed and
 * shows at most one message. Code 1 stops them as successful and, after an album backup request,
 * opens the backup folder or falls back to the root. The directory list receiver counts down the
 * same counter, and requestEnd runs only once both replies are in.
 */
package com.baidu.netdisk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.MessageDispatcher;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk_ss.R;

class MyNetdiskDiffResultReceiver extends ResultReceiver
{
    final MyNetdiskActivity activity;

    MyNetdiskDiffResultReceiver(final MyNetdiskActivity activity, final Handler handler) {
        super(handler);
        this.activity = activity;
    }
    
    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // These steps come before the switch, so the diff state and the loading dialog are reset
        // even for unknown codes.
        this.activity.mIsDiffFinish = true;
        this.activity.mIsDiffRunning = false;
        this.activity.dismissLoadingDialog();
        // The counter is shared with the directory list receiver. From 2, the first reply leaves 1
        // and nothing ends; the second reaches 0 and calls requestEnd.
        this.activity.animCount.decrementAndGet();
        if (this.activity.animCount.intValue() == 0) {
            this.activity.requestEnd();
        }
        NetdiskLog.v("MyNetdiskActivity", "diff back anim count = " + this.activity.animCount.intValue());
        // The empty state is refreshed here only if the local load is already done; otherwise that
        // load is still in progress.
        if (this.activity.mIsLocalLoadFinish) {
            this.activity.refreshAdapteStatus(this.activity.mViewModeSwitcher.isEmpty());
        }
        switch (resultCode) {
            default: {
                break;
            }
            case 2: {
                this.activity.mListView.onRefreshComplete(false);
                this.activity.mPullRefreshGridView.onRefreshComplete(false);
                NetdiskLog.i("MyNetdiskActivity", "mDiffResultReceiver::STATUS_FAILED");
                if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                    // the network error tip is shown only once
                    if (ConfigStore.getBoolean(AppConfig.networkExceptionTipsKey, true)) {
                        ConfigStore.putBoolean(AppConfig.networkExceptionTipsKey, false);
                        ConfigStore.commit();
                        if (!this.activity.isDestroying()) {
                            MessageDispatcher.sendMessageWithContext(101, 0, 0, this.activity);
                        }
                    }
                    break;
                }
                if (resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {
                    final int errorCode = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                    // The list-failed toast appears only when the common handler did not take the
                    // code and this activity is on top, so a hidden activity stays quiet.
                    if (!AccountUtils.getInstance().handleCommonError(this.activity, errorCode) && this.activity == BaseActivity.getTopActivity()) {
                        ToastUtils.showToast(this.activity.getApplicationContext(), R.string.get_file_list_failed);
                        break;
                    }
                    break;
                }
                else {
                    if (this.activity == BaseActivity.getTopActivity()) {
                        ToastUtils.showToast(this.activity.getApplicationContext(), R.string.get_file_list_failed);
                        break;
                    }
                    break;
                }
            }
            case 1: {
                NetdiskLog.i("MyNetdiskActivity", "mDiffResultReceiver::STATUS_SUCCESS");
                this.activity.mListView.onRefreshComplete(true);
                this.activity.mPullRefreshGridView.onRefreshComplete(true);
                // The backup check runs only when an album backup was requested and the reply
                // carries a result.
                if (!this.activity.isAlbumBackup || !resultData.containsKey("com.baidu.netdisk.EXTRA_RESULT")) {
                    break;
                }
                // The flag is cleared first, so only the first successful diff after the request
                // acts on the result.
                this.activity.isAlbumBackup = false;
                if (resultData.getBoolean("com.baidu.netdisk.EXTRA_RESULT")) {
                    NetdiskLog.d("MyNetdiskActivity", "backupPath isExists");
                    this.activity.enterDir(this.activity.currentPath);
                    this.activity.changeLeftButtonMode();
                    break;
                }
                NetdiskLog.d("MyNetdiskActivity", "backupPath isNotExists");
                ToastUtils.showLongToast(this.activity, R.string.error_file_does_not_exists);
                // When the backup folder is missing, the view falls back to the root folder.
                this.activity.currentPath = "/";
                this.activity.showDir();
                break;
            }
        }
    }
}
