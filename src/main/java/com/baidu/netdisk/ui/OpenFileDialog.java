/*
 * Shows a progress dialog while a cloud file is made ready to open. It reads the remote path,
 * size, modify time and local cache path from the intent extras. canShowDialog then picks one
 * route: reuse an existing transfer task, hand over a local copy that is still current, or start a
 * fresh download once the quota, storage and free-space checks pass. Each route posts a message
 * code to mProgressHandler, and the dialog appears only when the route returns true. Cancel either
 * deletes the cache file on a background thread or pauses the reused task, and onDestroy resumes
 * the task manager's tasks.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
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
import com.baidu.netdisk.network.NetworkTask;
import com.baidu.netdisk.network.TaskListener;
import com.baidu.netdisk.network.TaskProgressInfo;
import com.baidu.netdisk.network.TaskResult;
import com.baidu.netdisk.task.DownloadTask;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.task.TransferTask;
import com.baidu.netdisk.util.AlbumBackupManager;
import com.baidu.netdisk.util.DeviceStateUtils;
import com.baidu.netdisk.util.FileCompareUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.QuotaStateChecker;
import com.baidu.netdisk.util.Setting;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.io.File;

public class OpenFileDialog extends BaseActivity implements View.OnClickListener, TaskListener {

    private static final String TAG = "OpenFileDialog";
    private static final int MAX_PROGRESS = 100;
    int mProgress;

    private Button mCancelButton;
    /**
     * Local cache path from the extras. It is both the file checked for freshness and the file
     * handed back on the compare route.
     */
    private String localpath;
    public static final String IS_VIDEO = "isVideo";

    /**
     * Remote modify time from the extras, compared against the local copy by
     * FileCompareUtils.isLocalFileOutdated.
     */
    private long lastModifyTime;

    /**
     * Set only when canShowDialog finds a transfer task for filepath; stays null on the compare
     * and download routes.
     */
    DownloadTask mTask = null;
    String filepath = "/";
    long filesize = 0;

    boolean mIsFromThirdApp = false;
    boolean isFinishDialog = false;
    /**
     * Picks the cancel behaviour: true means cancel pauses mTask instead of deleting the cache
     * file.
     */
    boolean isTransferListTask = false;
    /**
     * True when the found task's state code was 104; such a task is neither reset nor paused on
     * cancel.
     */
    boolean isTransferListRunningTask = false;
    ProgressBar openFileProgressBar;
    OpeningDialog mOpeningDialog;
    /**
     * The handler holds this activity and carries out the open, download and compare steps that
     * canShowDialog posts.
     */
    Handler mProgressHandler = new OpenFileProgressHandler(this);

    /**
     * Run on a new thread by cancel, but only when the file did not come from the transfer list.
     */
    final Runnable mRun = new CacheCleanupRunnable(this);

    /**
     * What codes for mProgressHandler, one for each route in canShowDialog.
     */
    public static final int MESSAGE_OPEN_FILE = 400;
    public static final int MESSAGE_DOWNLOAD_FILE = 401;
    public static final int MESSAGE_COMPARE_FILE = 402;

    /** 将文件返回给调用方 */
    final void setDataBack(File file) {
        // The caller receives the file's URI with RESULT_OK once this activity finishes.
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(file));
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOpeningDialog = new OpeningDialog(this, this);
        mOpeningDialog.setCanceledOnTouchOutside(false);
        Intent mintent = getIntent();
        Bundle mbun = mintent.getExtras();
        // filepath is also the key TaskManager.findTask uses to find an existing transfer.
        filepath = mbun.getString("filepath");
        filesize = mbun.getLong("filesize");
        lastModifyTime = mbun.getLong("lastModifyTime");
        localpath = mbun.getString("localpath");
        mIsFromThirdApp = mbun.getBoolean("isFromThirdApp", false);
        mOpeningDialog.setContentView(R.layout.preview_file_dialog);
        boolean isVideo = mbun.getBoolean(IS_VIDEO, false);
        // Video files get a clickable HTML tip in text1; its clicks go to the install branch of
        // onClick.
        if (isVideo) {
            mOpeningDialog.findViewById(android.R.id.candidatesArea).setVisibility(View.VISIBLE);
            TextView tips = (TextView)mOpeningDialog.findViewById(android.R.id.text1);
            tips.setText(Html.fromHtml(tips.getText().toString()));
            tips.setOnClickListener(this);
        }
        mCancelButton = (Button) mOpeningDialog.findViewById(R.id.alertdialog_btn_cancel);
        openFileProgressBar = (ProgressBar) mOpeningDialog.findViewById(R.id.open_file_progress);
        // With a maximum of 100, progress values given to the bar are percentages.
        openFileProgressBar.setMax(MAX_PROGRESS);

        mCancelButton.setOnClickListener(this);

        // On the compare route or after a failed check, the dialog stays hidden; the failing
        // checks also finish the activity.
        if (canShowDialog()) {
            mOpeningDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishDialog is set only when a showing dialog was dismissed here. resumeAllTasks then
        // undoes the pauseAllTasks calls made by canShowDialog.
        if (mOpeningDialog != null && mOpeningDialog.isShowing()) {
            mOpeningDialog.dismiss();
            isFinishDialog = true;
        }
        TaskManager.getInstance().resumeAllTasks();
        super.onDestroy();
    }

    /** 下载文件 */
    final void downFileTemp(String path, Context context, long fsize) {
        // Runs the download off the main thread, handing DownloadThread this activity, the
        // context, the path and the expected size.
        DownloadThread thread = new DownloadThread(this, context, path, fsize);
        thread.start();
    }

    /**
     * A null path, or a file that does not exist, leaves everything untouched.
     */
    static void removeCacheFile(String clocalpath) {
        if (clocalpath != null) {
            File localcachefile = new File(clocalpath);
            if (localcachefile != null && localcachefile.exists()) {
                localcachefile.delete();
                NetdiskLog.info(TAG, "delete cache file no download all: " + localcachefile);
            }
        }
    }

    private boolean canShowDialog() {
        NetdiskLog.info(TAG, "mRunCompare task start");
        TransferTask findTask = TaskManager.getInstance().findTask(filepath);
        // A task counts only if it exists and its state code is not 110.
        if(hasLegalTransferTask(findTask)) {
            isTransferListTask = true;
            mTask = (DownloadTask) findTask;
            mTask.setPaused(true);// 让当前任务暂停
            NetdiskLog.info(TAG, "send message: " + MESSAGE_OPEN_FILE);
            // Unless the state code is 104, every task is paused, this task is reset to its
            // default state and the manager reschedules. A task in state 104 keeps its state and
            // is marked running.
            if (mTask.getState().getCode() != 104) {
                TaskManager.getInstance().pauseAllTasks();
                mTask.setState(mTask.getDefaultState());
                TaskManager.getInstance().scheduleTasks();
            }else{
               isTransferListRunningTask = true; 
            }
            mProgressHandler.sendEmptyMessage(MESSAGE_OPEN_FILE);// 打开文件
            NetdiskLog.debug(TAG, "message_open_file");
            return true;
        } else if(!FileCompareUtils.isLocalFileOutdated(localpath, lastModifyTime)){
            File localfile = new File(localpath);
            Message message = new Message();
            message.what = MESSAGE_COMPARE_FILE;
            message.obj = localfile;
            mProgressHandler.sendMessage(message);
            NetdiskLog.debug(TAG, "message_compare_file");
            return false;
        }
        // The download route needs three checks to pass in turn: quota, mounted external storage,
        // then free space for filesize at the save path. Each failure finishes the activity and
        // returns false.
        QuotaStateChecker quotaStateChecker = new QuotaStateChecker(this);
        if (quotaStateChecker.check()) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 先判断是否有SDCard
                ToastUtils.show(this, R.string.sdcard_unmounted);
                isFinishDialog = true;
                finish();
                return false;
            } else {
                String sl = Setting.getSavePath(getApplicationContext());
                if (!DeviceStateUtils.hasEnoughSpace(filesize, sl)) {// 是否有足够空间
                    ToastUtils.show(this, R.string.download_failed_no_sdcard_space);
                    isFinishDialog = true;
                    finish();
                    return false;
                } else {
                    // Other transfers are paused before the handler starts the download.
                    TaskManager.getInstance().pauseAllTasks();
                    mProgressHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_FILE);
                    NetdiskLog.debug(TAG, "message_download_file");
                    return true;
                }
            }
        } else {
            isFinishDialog = true;
            finish();
            return false;
        }
    }
    
    private boolean hasLegalTransferTask(TransferTask findTask) {
        return findTask != null && findTask.getState().getCode() != 110;
    }
    
    /**
     * Converts lastModified from milliseconds to seconds before comparing. For example, time 1000
     * against 999500 ms gives 999 s, so the result is true.
     */
    private boolean isLocalFileOlder(long time, File localfile) {
        return time > localfile.lastModified() / 1000;
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because the visible UI is the OpeningDialog content set up in onCreate.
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
        return null;
    }

    @Override
    protected void initListener(Context context) {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.text1: // 手机安装video
                // Starts the video app install, shows a toast, then reuses the cancel branch
                // through performClick.
                AlbumBackupManager.getInstance().installVideoApp(getApplicationContext(), false, true, getIntent().getData());
                ToastUtils.show(getApplicationContext(), R.string.open_video_file_button_install_toast);
                mCancelButton.performClick();
                break;
            case R.id.alertdialog_btn_cancel:
                // Downloads started here have their partial cache removed. A transfer-list task is
                // paused instead, unless it was already running (state 104) before this screen
                // opened.
                if (!isTransferListTask) {
                    new Thread(mRun).start();// 取消删除缓存文件
                } else {
                    if(mTask != null && (! isTransferListRunningTask)) {
                        mTask.pause();
                    }
                }
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * The TaskListener callbacks below only log; progress reaches the UI through mProgressHandler.
     */
    @Override
    public void taskStarted(NetworkTask task) {
        NetdiskLog.info(TAG, "taskStarted");
    }

    @Override
    public void taskProgress(NetworkTask task, TaskProgressInfo pinfo) {
    }

    @Override
    public void taskCompleted(NetworkTask task, TaskResult result) {
        NetdiskLog.info(TAG, "OpenfileActivity taskCompleted");
    }

    public void taskFailed(NetworkTask task, Throwable error) {
        NetdiskLog.info(TAG, "taskFailed");
    }

    public void taskCancelled(NetworkTask task) {
        NetdiskLog.info(TAG, "taskCancelled");
    }
}
