/*
 * Runs the original-image dialog's steps on the handler. If a lookup result holds a file, the
 * dialog finishes with OK and broadcast 108. If it holds none, the network is checked, and then
 * either a download is requested or the dialog closes. The download request calls downFileTemp,
 * after which 400 messages read the task over and over. A paused task leads to a fresh file
 * lookup; an error state shows a toast and runs the cleanup runnable; any other state updates the
 * progress and queues another 400.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.os.Environment;
import android.os.Message;

import com.baidu.netdisk.task.TaskStateError;
import com.baidu.netdisk.task.TaskStatePaused;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.WeakHandler;
import com.baidu.netdisk_ss.R;

import java.io.File;

/**
 * Handles the original-image dialog's messages. 400 polls task progress, 401 starts a download,
 * and 402 takes the local-file lookup result. The handler is built with its dialog as target.
 */
class ImagePreviewMessageHandler extends WeakHandler<ImagePreviewActivityOriginalDialog> {
    protected ImagePreviewMessageHandler(ImagePreviewActivityOriginalDialog opener) {
        super(opener);
    }

    @Override
    protected void onTargetMessage(ImagePreviewActivityOriginalDialog opener, Message msg) {
        switch (msg.what) {
            case 400: {
                // The progress dialog's dismiss and back key set isFinishDialog, so polling stops
                // once the user closes it.
                if (opener.isFinishDialog) {
                    NetdiskLog.i("ImagePreviewActivityOriginalDialog", "isFinishDialog return*****************************");
                    break;
                }
                // A paused task is treated as finished: progress jumps to 100 and the file is
                // looked up again to decide the result.
                if (opener.mTask != null && opener.mTask.getCurrentState() instanceof TaskStatePaused
                        && opener.mOpeningDialog != null) {
                    opener.mOpeningDialog.updateProgress(100);
                    opener.afile = PathUtils.findLocalFile(opener.filename,
                            opener.filepath, opener.remotepath,
                            opener.fullMd5, opener.filesize, opener.mOpeningDialog.getContext());

                    if (opener.afile != null) {
                        NetdiskLog.d("ImagePreviewActivityOriginalDialog", " setResult(RESULT_OK);");
                        opener.setResult(Activity.RESULT_OK);
                        // 108 is the code the image pager handler answers by refreshing the
                        // current original picture.
                        HandlerBroadcaster.broadcast(108, 0, 0);
                    } else {
                        opener.setResult(Activity.RESULT_CANCELED);
                    }
                    opener.finish();

                } else if (opener.mTask != null &&
                        opener.mTask.getCurrentState() instanceof TaskStateError && opener.mOpeningDialog != null) {
                    // Missing external storage takes precedence over subState 1 when choosing the
                    // toast, and other error sub-states show no toast.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        ToastUtils.showToastById(R.string.sdcard_unmounted);
                    } else if (opener.mTask.subState == 1) {
                        ToastUtils.showToastById(R.string.source_file_not_found);
                    }
                    // mRun starts on a new thread before the dialog finishes with a cancelled
                    // result.
                    new Thread(opener.mRun).start();
                    opener.setResult(Activity.RESULT_CANCELED);
                    opener.finish();
                } else {
                    if (opener.mOpeningDialog != null && opener.mTask != null) {
                        opener.mProgress = opener.mTask.getProgress();
                        opener.mOpeningDialog.updateProgress(opener.mProgress);
                        // Each handled 400 queues the next one with no delay, so progress is read
                        // again as soon as the queue reaches it.
                        opener.mProgressHandler.sendEmptyMessage(400);
                    }
                }
                break;
            }
            case 401: {
                if (opener.mOpeningDialog != null) {
                    // The break sits inside the null check, so only a present dialog stops here
                    // before the 402 branch.
                    opener.downFileTemp(opener.filepath, opener.mOpeningDialog.getContext(),
                            opener.remotepath, opener.filesize);
                    NetdiskLog.i("ImagePreviewActivityOriginalDialog", "begin down load*****************************");
                    break;
                }
                // falls through
            }
            case 402: {
                // obj is the File from the local lookup, and null means no local copy was found.
                File afile = (File) msg.obj;

                if (afile == null) {
                    ConnectivityChecker checker = new ConnectivityChecker(opener);
                    if (checker.checkNetworkAndPrompt()) {
                        opener.mProgressHandler.sendEmptyMessage(401);
                    } else {
                        // isFinishDialog is set before dismissing, so any 400 still queued does
                        // nothing.
                        opener.isFinishDialog = true;
                        opener.mOpeningDialog.dismiss();
                        opener.finish();
                    }
                } else {
                    // Once a local file exists, no download runs and the result is OK at once.
                    if (opener.mOpeningDialog != null) {
                        opener.mOpeningDialog.updateProgress(100);
                        opener.setResult(Activity.RESULT_OK);
                        HandlerBroadcaster.broadcast(108, 0, 0);
                        opener.finish();
                    }
                }
                break;
            }
            default:
        }

    }
}
