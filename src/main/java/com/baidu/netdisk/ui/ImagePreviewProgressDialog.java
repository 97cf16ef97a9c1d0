/*
 * Progress dialog owned by the original-image preview. It writes percent and size text into the
 * owner's views. Dismiss and the back key both set the owner's isFinishDialog, so queued progress
 * messages stop. The back key also starts the owner's mRun on a new thread and finishes the owner
 * with a cancelled result.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.baidu.netdisk.pickfile.PickFileUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

class ImagePreviewProgressDialog extends Dialog {

    final ImagePreviewActivityOriginalDialog owner;
    private Context context;

    protected ImagePreviewProgressDialog(ImagePreviewActivityOriginalDialog owner, Context context) {
        super(context, R.style.BaiduNetDiskDialogTheme);
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void dismiss() {
        NetdiskLog.d("OpenDialog", "dismiss");
        // The flag is set before super.dismiss, so any later 400 message sees the dialog as
        // closed.
        owner.isFinishDialog = true;
        super.dismiss();
    }

    /**
     * 设置进度百分比和已完成大小的文字
     *
     * @param value
     */
    public void updateProgress(int value) {
        if (owner.progressTextView != null) {
            String valueString = owner.getResources().getString(R.string.image_preview_complete_percent,
                    value);
            owner.progressTextView.setText(valueString);
        }

        if (owner.sizeTextView != null && owner.mTask != null) {
            // The total comes from the task's createdTime field, and the completed part is derived
            // from the percentage: value 40 with a total of 2000 gives 40 * 2000 / 100 = 800.
            long totalSize = owner.mTask.createdTime;
            // Multiplying before dividing keeps the precision, and the arithmetic is done in long
            // because totalSize is long.
            long completeSize = value * totalSize / 100L;
            String completeFormatText = owner.getResources().getString(R.string.image_preview_complete_size,
                    PickFileUtils.formatFileSize(completeSize, true),
                    PickFileUtils.formatFileSize(totalSize, true));
            NetdiskLog.d("ImagePreviewActivityOriginalDialog", "value = " + value);
            NetdiskLog.d("ImagePreviewActivityOriginalDialog", "completeSize = " + completeSize);
            NetdiskLog.d("ImagePreviewActivityOriginalDialog", "completeSizeFormat = " + PickFileUtils.formatFileSize(completeSize, true));
            owner.sizeTextView.setText(completeFormatText);
        }
    }

    /**
     * 重写返回键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits the action to the first key event of a press.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            owner.isFinishDialog = true;
            new Thread(owner.mRun).start();
            owner.setResult(Activity.RESULT_CANCELED);
            owner.finish();
        }
        // Returning true consumes every key-up, so keys other than back do nothing here.
        return true;
    }

}
