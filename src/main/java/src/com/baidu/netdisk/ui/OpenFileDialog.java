/*
 * Shows a progress dialog while a remote file, described by intent extras, is made ready to open.
 * In onCreate, canShowDialog picks one of three routes and posts a matching message to
 * mProgressHandler. The routes are: reuse a non-deleted download task from the transfer list,
 * compare an up-to-date local copy, or start a fresh download after network, storage and
 * free-space checks. The transfer-list route (for tasks not in state 104) and the fresh-download
 * route pause other downloads through collectPausedDownloads, and onDestroy calls
 * resumePausedDownloads to let the queue run again. The cancel button either deletes the partial
 * cache file on a background thread or pauses the reused task, then finishes the activity.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.network.NetworkResponse;
import com.baidu.netdisk.network.NetworkTask;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TransferProgress;
import com.baidu.netdisk.task.DownloadTask;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.SettingUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk_ss.R;

import java.io.File;

public class OpenFileDialog extends BaseActivity implements View.OnClickListener,
        TaskListener {
    private static final String TAG = "OpenFileDialog";
    private static final int MAX_PROGRESS = 100;

    public static final int MESSAGE_OPEN_FILE = 400;
    public static final int MESSAGE_DOWNLOAD_FILE = 401;
    public static final int MESSAGE_COMPARE_FILE = 402;
    
    // 从intent中获取的数据
    private String localpath;

    /**
     * Server-side modification time from the intent, checked against localpath by
     * PathUtils.isLocalFileOutdated to decide whether the local copy can be used.
     */
    private long lastModifyTime;

    /**
     * Download task reused from the transfer list; it stays null on the local-copy and
     * fresh-download routes.
     */
    DownloadTask mTask = null;
    /**
     * Remote path from the intent extras; it is also the name used to look up an existing download
     * task.
     */
    String filepath = "/";
    long filesize = 0;
    File afile;
    String downloadFilePath;

    private Button mCancelButton;

    OpenFileProgressDialog mOpeningDialog;
    boolean mIsFromThirdApp = false;
    boolean isFinishDialog = false;
    public static final String IS_VIDEO = "isVideo";
    /**
     * True when canShowDialog reused a transfer-list task; this makes cancel pause that task
     * instead of deleting the cache file.
     */
    boolean isTransferListTask = false;
    /**
     * True when the reused task was in state 104, so its state is left alone and cancel does not
     * pause it.
     */
    boolean isTransferListRunningTask = false;

    /**
     * Receives the MESSAGE_* codes posted by canShowDialog; the handler is constructed with this
     * activity.
     */
    Handler mProgressHandler = new OpenFileDialogHandler(this);

    /**
     * Reports the file to the caller as a RESULT_OK intent whose data is a file URI for the given
     * file.
     */
    final void setDataBack(File file) {
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(file));
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOpeningDialog = new OpenFileProgressDialog(this, this);
        // Touches outside the dialog do not cancel it, which leaves the cancel button as its
        // explicit exit.
        mOpeningDialog.setCanceledOnTouchOutside(false);

        Bundle extras = getIntent().getExtras();
        // The extras supply the remote path and size, the server modification time, the expected
        // local path and whether a third-party app started this screen.
        filepath = extras.getString("filepath");
        filesize = extras.getLong("filesize");
        lastModifyTime = extras.getLong("lastModifyTime");
        localpath = extras.getString("localpath");
        mIsFromThirdApp = extras.getBoolean("isFromThirdApp", false);
        mOpeningDialog.setContentView(R.layout.preview_file_dialog);

        // For video files the extra area is revealed and the text1 label is reparsed as HTML so it
        // renders as a link; clicking it reaches onClick.
        if (extras.getBoolean(IS_VIDEO, false)) {
            mOpeningDialog.findViewById(android.R.id.candidatesArea).setVisibility(View.VISIBLE);
            TextView txtlink = (TextView) mOpeningDialog.findViewById(android.R.id.text1);
            txtlink.setText(Html.fromHtml(txtlink.getText().toString()));
            txtlink.setOnClickListener(this);
        }

        mCancelButton = (Button) mOpeningDialog.findViewById(R.id.alertdialog_btn_cancel);
        openFileProgressBar = (ProgressBar) mOpeningDialog.findViewById(R.id.open_file_progress);
        // Progress is shown on a 0 to 100 scale.
        openFileProgressBar.setMax(MAX_PROGRESS);
        mCancelButton.setOnClickListener(this);
        // The dialog is shown only for the two download routes; the local-copy route and the early
        // exits leave it hidden.
        if (canShowDialog()) {
            mOpeningDialog.show();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Dismissing the dialog here keeps its window from outliving the activity.
        if ((mOpeningDialog != null) && mOpeningDialog.isShowing()) {
            mOpeningDialog.dismiss();
            isFinishDialog = true;
        }
        // 恢复任务队列调度
        TaskManager.getInstance().resumePausedDownloads();

        super.onDestroy();
    }

    /**
     * Starts a DownloadFileThread bound to this activity to fetch the file into savepath, passing
     * createtime along to it.
     */
    final void downFileTemp(String savepath, Context context, long createtime) {
        DownloadFileThread tdt = new DownloadFileThread(OpenFileDialog.this, context, savepath,
                createtime);
        tdt.start();
    }
    
    /**
     * @fn removeCacheFile
     * @brief 删除未下载完整的文件
     *
     * @param path 未下载完整的文件
     */
    static void removeCacheFile(String path) {
        // A null path is ignored; otherwise the file is deleted only if it exists, and the
        // deletion is logged.
        if (path != null) {
            File file = new File(path);
            if (file != null && file.exists()) {
                file.delete();
                NetdiskLog.info(TAG, "delete cache file no download all: " + file);
                }
            }
        }

    private boolean canShowDialog() {
        NetdiskLog.info(TAG, "mRunCompare task start");
        // Route one: an existing download task for the same remote path.
        TransferTask task = TaskManager.getInstance().getDownloadTaskByName(filepath);
        if(hasLegalTransferTask(task)){
            isTransferListTask = true;
            mTask = (DownloadTask)task;
            mTask.setPaused(true);
            NetdiskLog.info(TAG, "send message: 400");
            // The task is marked paused first. Unless it is in state 104, other downloads are then
            // collected as paused, the task is reset to its initial state and the task queues are
            // refreshed.
            if(mTask.getCurrentState().getState() != 104) {
                TaskManager.getInstance().collectPausedDownloads();
                mTask.updateState(mTask.getInitialState());
                TaskManager.getInstance().refreshTaskQueues();
            }
            else
                isTransferListRunningTask = true;
            // Both branches continue with MESSAGE_OPEN_FILE and show the dialog.
            mProgressHandler.sendEmptyMessage(MESSAGE_OPEN_FILE);
            NetdiskLog.debug(TAG, "message_open_file");
            return true;
        } else if(!PathUtils.isLocalFileOutdated(localpath, lastModifyTime)){
            File file = new File(localpath);
            Message msg = new Message();
            msg.what = MESSAGE_COMPARE_FILE;
            msg.obj = file;
            mProgressHandler.sendMessage(msg);
            NetdiskLog.debug(TAG, "message_compare_file");
        } else if(new ConnectivityChecker(this).checkNetworkAndPrompt()){
            // 检查SDcard可否用
            String state = Environment.getExternalStorageState();
            // Route three needs mounted external storage; otherwise the activity shows a toast and
            // finishes.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                ToastUtils.showToast(this, R.string.sdcard_unmounted);
                isFinishDialog = true;
                finish();
                return false;
            }
            String dir = SettingUtils.getDefaultDirectory(getApplicationContext());
            // 检查空间足不足
            boolean bEnough = NetDiskUtils.hasEnoughSpaceAt(filesize,
                    dir);
            if (!bEnough) {
                ToastUtils.showToast(this, R.string.download_failed_no_sdcard_space);
                isFinishDialog = true;
                finish();
                return false;
            }
            TaskManager taskManager = TaskManager.getInstance();
            // Other downloads are collected as paused before the new download message is sent;
            // onDestroy resumes them.
            taskManager.collectPausedDownloads();
            mProgressHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_FILE);
            NetdiskLog.debug(TAG, "message_download_file");
            return true;
        } else {
            // The network check failed, so the activity closes without showing the dialog.
            isFinishDialog = true;
            finish();
            return false;
        }
        // Reached only from the local-copy route.
        return false;
    }
    
    /**
     * @fn hasLegalTransferTask
     * @brief 是否有未删除的下载任务
     *
     * @param task 下载任务
     * @return true：有 false：无
     */
    private boolean hasLegalTransferTask(TransferTask task){
        // A task counts as usable when it is non-null and not in state 110.
        if(task != null && task.getCurrentState().getState() != 110)
            return true;
        return false;
    }
    
    /**
     * @fn isLocalFileOlder
     * @brief 判断服务器时间戳时间是否比本机文件修改时间新
     *
     * @param serverLastModifyTime 服务器时间戳时间
     * @param filelocal 本机文件
     * @return true：服务器时间更新 false：本机文件不旧
     */
    private boolean isLocalFileOlder(long serverLastModifyTime, File filelocal) {
        // File.lastModified is in milliseconds, so it is divided by 1000 to compare in seconds.
        // For example, 1,700,500 ms becomes 1700 s, and a server time of 1701 makes this return
        // true.
        long time = filelocal.lastModified() / 1000;
        return (serverLastModifyTime > time);
    }
    
    /**
     * The listener callbacks only log, and progress reports are ignored.
     */
    @Override
    public void taskStarted(NetworkTask task) {
        NetdiskLog.info("OpenFileDialog", "taskStarted");
    }

    @Override
    public void taskProgress(NetworkTask task, TransferProgress progress) {

    }

    @Override
    public void taskCompleted(NetworkTask task, NetworkResponse response) {
        NetdiskLog.info("OpenFileDialog", "OpenfileActivity taskCompleted");
    }

    public void taskFailed(NetworkTask task, Throwable error) {
        NetdiskLog.info("OpenFileDialog", "taskFailed");
    }

    public void taskCancelled(NetworkTask task) {
        NetdiskLog.info("OpenFileDialog", "taskCancelled");
    }

    ProgressBar openFileProgressBar;
    int mProgress;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case android.R.id.text1:
                // Installs the video player plugin for the intent's data URI, then clicks cancel
                // so the usual cancel path closes this screen.
                VideoPlayerPluginManager.getInstance().installPlugin(getApplicationContext(), false, true, getIntent().getData());
                ToastUtils.showToast(getApplicationContext(), R.string.open_video_file_button_install_toast);
                // 关闭loading对话框
                mCancelButton.performClick();
            break;
            case R.id.alertdialog_btn_cancel:
                // Without a reused task, mRun deletes the partial cache file off the UI thread. A
                // reused task that was not in state 104 is paused instead.
                if(!isTransferListTask){
                    Thread canceltask = new Thread(mRun);
                    canceltask.start();
                } else if(mTask != null && !isTransferListRunningTask)
                    mTask.pause();
                finish();
            break;
            default:
        }
        
    }
    
    /**
     * Wraps this activity; it is run only from the cancel path.
     */
    final Runnable mRun = new RemoveCacheFileTask(this);

    @Override
    protected int getLayoutId() {
        // No layout id is given here: the visible content is the dialog's preview_file_dialog
        // layout, set in onCreate.
        return 0;
    }

    @Override
    protected void initView(Context context) {

    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected Handler initHandler() {
        // Messages go to mProgressHandler rather than to a handler returned here.
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }
}
