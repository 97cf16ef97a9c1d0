/*
 * Progress dialog shown while a file is fetched for opening. It writes progress into the owning
 * OpenFileDialog's bar and turns the Back key into a cancel of the whole flow.
 */
package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.baidu.netdisk_ss.R;

// 定义打开文件进度条对话框
class OpenFileProgressDialog extends Dialog {
	final OpenFileDialog dialog;
    private Context context;
    
    protected OpenFileProgressDialog(OpenFileDialog dialog, Context context) {
        
        super(context, R.style.BaiduNetDiskDialogTheme);
        this.dialog = dialog;
        this.context = context;
    }

    /**
     * Any value passed in is replaced by false, so touches outside the dialog never cancel it.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        
        // 不可取消
        super.setCanceledOnTouchOutside(false);
    }

    // 更新进度条
    public void updateProgress(final int progress) {
        
         // The update is skipped until the owner has created its progress bar.
         if(dialog.openFileProgressBar != null) {
        	dialog.openFileProgressBar.setProgress(progress);
                    }
                }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode
                && event.getRepeatCount() == 0) {
                // This flag is set first so the handler's 400 loop stops before the dialog
                // finishes.
                dialog.isFinishDialog = true;
                if(!dialog.isTransferListTask) {
                    // 启动临时删除任务缓存文件线程
                    new Thread(dialog.mRun).start();
                } else {
                    // 暂停正在下载的任务
                    if (dialog.mTask != null && !dialog.isTransferListRunningTask) {
                    	dialog.mTask.pause();
                    }
                    
                }
                dialog.finish();
        }
        // Every key-up is consumed, including those that trigger no action here.
        return true;
    }
}
