/*
 * Click handler for the cancel button while a backup runs: it puts the screen into a canceling
 * state and then asks SmsTaskManger to cancel the current task.
 */
package com.baidu.netdisk.smsmms.ui;

import android.view.View;

import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk_ss.R;

/**
 * 备份取消按钮监听事件
 *
 */
class CancelBackupClickListener implements android.view.View.OnClickListener {

    final SmsmmsBackupMain backupActivity;

    CancelBackupClickListener(SmsmmsBackupMain backupActivity) {
        this.backupActivity = backupActivity;
    }

    @Override
    public void onClick(View arg0) {
        // The UI changes come before cancelCurrent, so the spinner, canceling text and grayed
        // button show first; the disabled button cannot fire repeat clicks.
        backupActivity.startLoadingAnimation(backupActivity.mLoadingImageView, backupActivity.mContext);
        backupActivity.mInfoText.setText(R.string.smsmms_canceling);
        backupActivity.mInfoProgress.setVisibility(View.INVISIBLE);
        backupActivity.mBnCancelButton.setEnabled(false);
        backupActivity.mBnCancelButton.setTextColor(backupActivity.getResources()
                .getColor(R.color.smsmms_button_gray));
        SmsTaskManger.getInstance().cancelCurrent();

    }

}
