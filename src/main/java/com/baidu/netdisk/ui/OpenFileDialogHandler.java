/*
 * Drives OpenFileDialog's open-a-remote-file flow on the main thread. Message 400 is a polling
 * loop: DownloadFileThread sends it once, and while the task runs, each handling updates the bar
 * and resends 400 after 500 ms. A task in the paused state is taken as finished and opened; an
 * error state shows a toast and ends the dialog. Message 401 starts downFileTemp, and 402 opens a
 * File passed in msg.obj. Once isFinishDialog is set, 400 is ignored and not resent, which ends
 * the loop.
 */
package com.baidu.netdisk.ui;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.task.TaskStateError;
import com.baidu.netdisk.task.TaskStatePaused;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

import java.io.File;

class OpenFileDialogHandler extends Handler{

	final OpenFileDialog dialog;
	
    OpenFileDialogHandler(OpenFileDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void handleMessage(final Message msg) {
        
        super.handleMessage(msg);
        
        switch (msg.what) {
        
            // 该Handler用于更新下载进度条
            case 400:
                
                // 判断Activity是否已经finish，如果finish了就不发任何handler消息
                if (!dialog.isFinishDialog) {
                    
                    // 文件下载完成
                    if (dialog.mTask != null && dialog.mTask.getCurrentState() instanceof TaskStatePaused && dialog.mOpeningDialog != null) {
                    	// The bar jumps to 100 because a paused task is treated as a completed
                    	// download.
                    	dialog.mOpeningDialog.updateProgress(100);
                        dialog.afile = dialog.mTask.getLocalFile();
						if (dialog.afile != null) {
							// When the request came from another app, the file is returned through
							// setDataBack instead of being opened here.
							if (dialog.mIsFromThirdApp) {
								dialog.setDataBack(dialog.afile);
							} else {
		                        PathUtils.isPathWritable(dialog.mOpeningDialog.getContext(), dialog.afile.getAbsolutePath());
		                        NetdiskLog.debug("OpenFileDialog","afile : " + dialog.afile);
		                        OpenFileHelper.getInstance().openFile2(dialog.afile, dialog);	
							}
						}

						// The dialog finishes even when getLocalFile returns null, in which case
						// nothing is opened.
						dialog.finish();
                    } 

                    // 文件下载失败
                    else if (dialog.mTask != null && dialog.mTask.getCurrentState() instanceof TaskStateError && dialog.mOpeningDialog != null) {
                    	// Toast priority: unmounted storage wins over subState 3, which wins over
                    	// the generic open-file error.
                    	if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
		                    ToastUtils.showToast(dialog.mOpeningDialog.getContext(), R.string.sdcard_unmounted);
						} else if(dialog.mTask.subState == 3){
							ToastUtils.showToast(dialog.mOpeningDialog.getContext(), R.string.download_failed_no_sdcard_space);
						} else {
							ToastUtils.showToast(dialog.mOpeningDialog.getContext().getApplicationContext(),
									R.string.open_file_error);
						}

						// Transfer-list tasks skip mRun; every other task runs it on a new thread
						// before the dialog finishes.
						if (!dialog.isTransferListTask) {
							new Thread(dialog.mRun).start();
						}
						
						dialog.finish();
                    } 
                    // 文件正在下载
                    else if (dialog.mOpeningDialog != null && dialog.mTask != null) { 
                    	
                    	// Progress is read from the task on each tick; for example, 42 is shown
                    	// now and refreshed 500 ms later.
                    	dialog.mProgress = dialog.mTask.getProgress();
                    	dialog.mOpeningDialog.updateProgress(dialog.mProgress);
                        // 延迟发送message
                    	dialog.mProgressHandler.sendEmptyMessageDelayed(400, 500);
                        
                        NetdiskLog.info("OpenFileDialog","message_open_file progress = " + dialog.mProgress);
                    }
                }
                break;
              
            // When the dialog is null, this case falls through to 402, whose own null check then
            // makes it do nothing.
            case 401:
                if (dialog.mOpeningDialog != null) {
                    dialog.downFileTemp(dialog.filepath, dialog.mOpeningDialog.getContext(), dialog.filesize);
                    break;
                }
                // 对话框为空时继续按402处理
                
            case 402:
                // msg.obj must be a File or null; a null file is ignored.
                File file = (File)msg.obj;
                if (file != null && dialog.mOpeningDialog != null) {

                    dialog.mOpeningDialog.updateProgress(100);
                    
        			if (dialog.mIsFromThirdApp) {
        				dialog.setDataBack(file);
        			} else {
                        OpenFileHelper.getInstance().openFile2(file, dialog);
        			}
        			
                    dialog.finish();
                }
                break;
        }
    }
}
