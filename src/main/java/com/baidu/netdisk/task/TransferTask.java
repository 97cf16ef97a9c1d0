/*
 * Holds the data and state machine shared by upload and download tasks; subclasses supply prepare,
 * doStart, doTransfer and doCancel. start() runs prepare() and then asks the TaskStateHolder to
 * perform the start, while pause() asks it to stop. State changes made through updateState switch
 * the holder's state under stateLock. Then, outside the lock, it counts statistics, launches
 * LocalFileChangeUpdater for finished downloads and records finished uploads. Last, it persists
 * the state with TaskDbHelper and broadcasts it to handlers. taskType 0 is treated as upload and 1
 * as download throughout.
 */
package com.baidu.netdisk.task;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.pickfile.PickedFileItem;
import com.baidu.netdisk.record.db.UploadRecordDbHelper;
import com.baidu.netdisk.task.transmit.AbstractTransmitter;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.PathUtils;

import java.io.File;

/**
 * 将上传任务和下载任务的公用属性抽象为一个Task
 */
public abstract class TransferTask {

    public static boolean sSuppressNotify = false;

    public TransferTask(String fromPath, String toPath) {
        localPath = fromPath;
        remotePath = toPath;
        if (!remotePath.startsWith("http://")) {
            // 去掉重复的/
            if (remotePath.startsWith("//")) {
                this.remotePath = remotePath.replace("//", "/");
            } else {
                this.remotePath = remotePath.replaceAll("//", "/");
            }
        }
        // The state holder is built after the paths are set and starts in getInitialState(); the
        // log below prints toPath as passed in, before normalizing.
        initStateHandler();
        
        setTaskName(PathUtils.getFileName(localPath));
        NetdiskLog.i("TransferTask", "remote path " + toPath);
    }

    
    private boolean fileChanged = false;

    
    public boolean isFileChanged() {
        return fileChanged;
    }

    
    public void setFileChanged(boolean fileChanged) {
        this.fileChanged = fileChanged;
    }

    void setStateListener(TaskStateListener stateListener) {
        this.stateListener = stateListener;
    }
    
    /**
     * Restores a task from a database row; taskName is set only after TaskDbHelper.loadTask has
     * filled localPath from the cursor.
     */
    public TransferTask(Cursor cur) {
        initStateHandler();
        TaskDbHelper.loadTask(NetDiskApplication.instance, this, cur);
        setTaskName(PathUtils.getFileName(localPath));
    }

    protected abstract void prepare();

    protected abstract void doTransfer();

    protected abstract void doCancel();

    protected abstract void doStart();

    protected TaskStateHolder stateHandler;
    protected AbstractTransmitter transmitter;
    protected TaskStateListener stateListener;

    /**
     * -1 means no id has been assigned; equals falls back to identity for such tasks.
     */
    public int taskId = -1;
    public String localPath = "";
    
    public String localFilePath;
    public String remotePath = "";
    public String taskName = ""; // 任务名字
    public int taskType = 0;

    public String fileName;
    public int progress = 0;
    public long fileSize;
    public String fileMd5;
    public long createdTime = 0;
    public String thumbnailUrl;
    public String extraInfo;
    
    /**
     * Saved with the state in updateState; values 1 and 2 keep an upload error, and 3 a download
     * error, out of the failure statistics.
     */
    public int subState = 0;
    
    /**
     * 所有操作互斥
     */
    protected final Object stateLock = new Object();

    /**
     * get/set进度互斥
     */
    private final Object progressLock = new Object();

    private TaskState initialState;
    private TaskState pausedState;
    private TaskState successState;
    private TaskState errorState;
    private TaskState cancelledState;

    /**
     * Gates the handler broadcast at the end of updateState.
     */
    private boolean notifyEnabled = true;

    public String getLocalFilePath(){
        return PathUtils.resolveLocalPath(localPath);
    }

    public boolean isImageFile() {
        String path = getLocalFilePath();
        return !TextUtils.isEmpty(path) && NetDiskUtils.imageSuffixPattern.matcher(path).find();
    }

    public boolean isVideoFile() {
        String path = getLocalFilePath();
        return !TextUtils.isEmpty(path) && NetDiskUtils.videoSuffixPattern.matcher(path).find();
    }

    public File getLocalFile() {
        return new File(getLocalFilePath());
    }
    
    public int getSubState() {
        return subState;
    }
    
    /**
     * 如果不用同一个对象，只能对比id了。
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TransferTask)) {
            return false;
        }
        TransferTask task = (TransferTask) o;
        // Parsed as (same id and id != -1) ? true : identity. Two tasks with the same assigned id
        // are equal, while tasks without an id are equal only to themselves.
        return task.taskId == this.taskId && this.taskId != -1 ? true : super.equals(o);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    protected void clearTransmitter() {
        transmitter = null;
    }

    /**
     * getInitialState() caches the state in initialState, so the holder and later calls share one
     * instance.
     */
    private void initStateHandler() {
        initialState = getInitialState();
        stateHandler = new TaskStateHolder(this, initialState);
    }

    /**
     * Replaces the holder instead of changing its state, so the new holder starts from initState
     * and none of updateState's counting, saving or broadcasting runs.
     */
    void resetStateHandler(TaskState initState){
        stateHandler = new TaskStateHolder(this, initState);
    }
    
    public int getProgress() {
        int p = 0;
        synchronized (progressLock) {
            p = this.progress;
        }
        return p;
    }

    public void setProgress(int progress) {
        synchronized (progressLock) {
            // Only the upper bound is clamped: setProgress(130) stores 100, and the log below also
            // shows 100 because the parameter itself is overwritten; negative values are kept as
            // given.
            if (progress > 100) {
                progress = 100;
            }
            this.progress = progress;
        }
        NetdiskLog.v("TransferTask","DownloadTask setProgress " + progress + " taskName = " + taskName);
    }

    public void pause() {
        this.stateHandler.performStop();
    }

    public void start() {
        // prepare() runs before the holder performs the start.
        this.prepare();
        this.stateHandler.performStart();
    }

    public void resume() {
        // Goes straight to the subclass's doStart() without touching the state holder.
        this.doStart();
    }

    public TaskState getCurrentState() {
        return this.stateHandler.getState();
    }

    public TaskState getPausedState() {
        // Each state object is created on first request and reused afterwards, so repeated calls
        // return the same instance, as the identity check in updateState needs.
        if (pausedState == null) {
            pausedState = new TaskStateCancelled(this);
        }
        return pausedState;
    }

    public TaskState getErrorState() {
        if (errorState == null) {
            errorState = new TaskStateError(this);
        }
        return errorState;
    }

    public TaskState getSuccessState() {
        if (successState == null) {
            successState = new TaskStatePaused(this);
        }
        return successState;
    }

    public TaskState getInitialState() {
        if (initialState == null) {
            initialState = new TaskStateRunning(this);
        }
        return initialState;
    }

    public TaskState getCancelledState() {
        if (cancelledState == null) {
            cancelledState = new TaskStateStopped(this);
        }
        return cancelledState;
    }

    /**
     * Ends with the holder in the new state and the task's database row updated. If notifyEnabled,
     * it also broadcasts the current state. The statistics and side work in between depend on
     * taskType and the state code.
     */
    public void updateState(TaskState state) {
        synchronized (stateLock) {
            // Requesting the current state again does nothing: nothing is counted, saved or
            // broadcast.
            if (state != null && state == this.getCurrentState()) {
                return;
            }
            // 文件上传失败统计
            if ( taskType == 0 && state.state == this.getErrorState().getState() && (subState != 2 && subState!= 1)) {
                NetdiskStatisticsLog.addCount("fileupload_error");
                NetdiskStatisticsLog.addCount("DTUploadFiles");
            }

            // 文件下载失败统计
            if ( taskType == 1 && state.state == this.getErrorState().getState() && subState!=3) {
                NetdiskStatisticsLog.addCount("filedownload_error");
                NetdiskStatisticsLog.addCount("DTDownloadFiles");
            }

            // The listener gets the old and new state codes before the holder switches, so
            // getCurrentState() inside it still returns the old state.
            if (stateListener != null ){
                stateListener.onStateChanged(getCurrentState().getState(), state.getState());
            }

            // Only the state switches here; running a state is left to start() and pause(), as
            // in BackupTask.updateState.
            this.stateHandler.setState(state);

        }// end lock

        // A download at state 110 or 106 bumps one of two totals, chosen by the boolean that
        // DownloadTask's initStateHandler() returns. The cast needs every taskType 1 task to be a
        // DownloadTask. State 110 is counted here and again in the block below under other
        // counters.
        if (taskType == 1 && 
                (this.getCurrentState().getState() == 110 ||
                this.getCurrentState().getState() == 106
                )
        ){
            if ( ((DownloadTask)this).initStateHandler() ){
                NetdiskStatisticsLog.addCount("total_preview_download");
            }
            else{
                NetdiskStatisticsLog.addCount("total_queue_download");
            }
        }

        // 下载成功：统计，并同步本地文件信息
        if (taskType == 1 && this.getCurrentState().getState() == 110
        ) {

            NetdiskStatisticsLog.addCount("filedownload_succuss");
            NetdiskStatisticsLog.addCount("DTDownloadFiles");

            if ( ((DownloadTask)this).initStateHandler() ){
                NetdiskStatisticsLog.addCount("total_preview_download_succuss");
            }
            else{
                NetdiskStatisticsLog.addCount("total_queue_download_succuss");
            }
            
            // 自动更新最后一次修改时间
            if(remotePath != null) {
                // The database update and media scan run on a separate thread, not on the
                // caller's.
                new Thread(new LocalFileChangeUpdater(this)).start();
            }
        }
        
        NetdiskLog.v("TransferTask","asyncProcessUploadFile setTaskState 3 " + taskName);
        // 说明是上传
        if (taskType != 1 && state.state == this.getSuccessState().getState()) {
            NetdiskStatisticsLog.addCount("fileupload_succuss");
            NetdiskStatisticsLog.addCount("DTUploadFiles");
            NetdiskStatisticsLog.logUploadFileType(localPath);
            PickedFileItem info = PickedFileItem.createItem(localPath, remotePath);
            NetdiskLog.v("TransferTask","asyncProcessUploadFile setTaskState 4 " + taskName);
            long dbId = UploadRecordDbHelper.addRecord(info);
            NetdiskLog.d("TransferTask","addRecord= " + info.getPath() + " dbId = " + dbId);
            
        }
        
        // 文件状态写入数据库
        NetdiskLog.v("TransferTask","asyncProcessUploadFile setTaskState 5 " + taskName);
        // Persists the current state, which another thread may have changed since the lock was
        // released.
        TaskDbHelper.updateState(taskId, this.getCurrentState(), subState);
        // msgType is 102 for uploads, 103 for downloads and 0 for any other taskType; the
        // broadcast carries taskId and the current state code.
        if (notifyEnabled) {
            int msgType = 0;
            if (taskType == 0) {
                msgType = 102;
            } else if (taskType == 1) {
                msgType = 103;
            }
            NetdiskLog.d("TransferTask", "sendMsg mState="
                    + this.getCurrentState().getState() + "msg_type=" + msgType);
            HandlerBroadcaster.broadcast(msgType, taskId, this.getCurrentState().getState());
        }

        NetdiskLog.v("TransferTask","asyncProcessUploadFile setTaskState 6 " + taskName);
        // 出错或成功后释放传输器
        if (state.state == this.getErrorState().getState() || state.state == this
                .getSuccessState().getState()) {
            clearTransmitter();
        }
    }

    final void scanFile(Context context, String filePath) {
        Uri data = Uri.parse("file://" + filePath);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
        NetdiskLog.i("TransferTask", "scan file = " + filePath);
    }

    // 给handler发消息
    public static void sendMessage(Handler handler, int msgWhat, int arg1, int arg2) {
        // A null handler is silently ignored; obtainMessage binds the message to that handler, so
        // sendToTarget delivers it there.
        if (handler != null) {
            Message m = handler.obtainMessage();
            m.what = msgWhat;
            m.arg1 = arg1;
            m.arg2 = arg2;
            m.sendToTarget();
        }
    }

    public String getTaskName() {
        return taskName;
    }

    private void setTaskName(String taskName) {
        this.taskName = taskName;
    }

}
