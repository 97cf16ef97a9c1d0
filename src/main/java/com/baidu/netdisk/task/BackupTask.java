/*
 * An upload task that puts a BackupUploadTransmitter in place when started and reports how it ends
 * through the task-state machinery. Each state change goes through updateState while holding
 * stateLock. The state listener is told the old and new state codes; for a task held in a
 * TaskList, that listener is its TaskStateCounter. The holder is then switched, and the error and
 * success codes each add statistics counters and send a notification. Success also inserts a
 * RecordDao row for the local/remote pair. Both outcomes drop the transmitter and pass a
 * BackupInfo carrying the album id to the handler and callback, when present, before the task's id
 * and state are broadcast.
 */
package com.baidu.netdisk.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.backup.BackupInfo;
import com.baidu.netdisk.backup.IBackupCallback;
import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupBean;
import com.baidu.netdisk.database.dao.RecordDao;
import com.baidu.netdisk.pickfile.PickedFileItem;
import com.baidu.netdisk.task.transmit.BackupUploadTransmitter;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

public class BackupTask extends UploadTask {

    /**
     * Target for the Message sent on success or failure; skipped while null.
     */
    private Handler handler;
    /**
     * Optional receiver set through setCallback; it gets its own BackupInfo of the same kind as
     * the handler's.
     */
    private IBackupCallback callback;
    /**
     * Album id copied into every AlbumBackupBean sent to the handler and callback.
     */
    private long albumId;

    /**
     * Instantiates a new backup task.
     *
     * @param localPath the local path
     * @param remotePath the remote path
     */
    public BackupTask(Context context,String localPath, String remotePath, int tasktype,long albumId) {
        super(context, localPath, remotePath);
        // Replaces the taskType 0 that UploadTask's constructor sets; UploadTask.doTransfer
        // reports album backup activity only for types 2 and 3.
        this.taskType = tasktype;
        this.albumId = albumId;
    }

    /**
     * Left empty so that UploadTask.prepare does not install an UploadTransmitter; the transmitter
     * is assigned in start() instead.
     */
    @Override
    protected void prepare() {
    }

    @Override
    public void start() {
        NetdiskLog.a("BackupTask", "UploadTask start  taskName = " + taskName);
        // Assigned before delegating to super.start(), so the base start path sees this
        // transmitter.
        this.transmitter = new BackupUploadTransmitter(this);
        super.start();
    }

    public void setCallback(IBackupCallback callback) {
        this.callback = callback;
    }

    @Override
    public void updateState(final TaskState newtaskState) {
        synchronized (this.stateLock) {
            // A repeat of the current state returns at once, so listeners and counters see no
            // change and nothing is broadcast.
            if(newtaskState !=null &&
                    newtaskState == getCurrentState()) {
                return;
            }

            // The listener is told before setState, so getCurrentState still gives the old code; a
            // TaskStateCounter uses the pair to move one task from the old count to the new one.
            if(this.stateListener != null) {
                this.stateListener.onStateChanged(getCurrentState().getState(), newtaskState.getState());
            }

            this.stateHandler.setState(newtaskState);
            // Error and success are recognised by comparing state codes with those of this task's
            // error and success state objects.
            if(newtaskState.state == getErrorState().getState()) {
                //更新上传失败的数量
                NetdiskStatisticsLog.addCount("fileupload_error");
                NetdiskStatisticsLog.addCount("album_backup_failed");
                NetdiskStatisticsLog.addCount("auto_upload_failed");
                NetdiskStatisticsLog.addCount("DTUploadFiles");
                NetdiskStatisticsLog.addCount("DTUploadFilesAuto");
                notifyFailure();
            } else if(newtaskState.state == getSuccessState().getState()) {
                NetdiskStatisticsLog.addCount("fileupload_succuss");
                NetdiskStatisticsLog.addCount("album_backup_success");
                NetdiskStatisticsLog.addCount("auto_upload_succuss");
                NetdiskStatisticsLog.addCount("DTUploadFiles");
                NetdiskStatisticsLog.addCount("DTUploadFilesAuto");
                final PickedFileItem pickedItem = PickedFileItem.createItem(localPath, remotePath);
                NetdiskLog.a("BackupTask", "asyncProcessUploadFile setTaskState 4 " + taskName);
                // The successful local/remote pair is stored as a record; the returned row id is
                // only logged.
                long dbId = RecordDao.insert(pickedItem);
                NetdiskLog.b("BackupTask", "addRecord= " + pickedItem.getPath() + " dbId = " + dbId);
                // Clears the transmitter and sends a BackupInfo built with 102 to the handler and
                // callback.
                initStateHandler();
            }
            NetdiskLog.c("BackupTask","backup settaskstate");
            // Runs for every accepted change, error and success included, and sends the code read
            // after setState, which is the new one, with this task as payload.
            HandlerBroadcaster.broadcastWithObject(104, taskId,
                    getCurrentState().getState(), this);
        }
    }

    /**
     * Success path: drops the transmitter, then builds a BackupInfo with code 102 and an
     * AlbumBackupBean of localPath and albumId. It goes first to the handler as a Message and then
     * to the callback, and each receiver gets a separate instance.
     */
    private void initStateHandler() {
        clearTransmitter();
        if(handler != null){
            NetdiskLog.c("BackupTask","taskBackupFinish");
            BackupInfo backupInfo= new BackupInfo(102);
            backupInfo.setAlbumBackupBean(new AlbumBackupBean(localPath, albumId));
            Message message = new Message();
            message.obj = backupInfo;
            if(handler != null) {
                handler.sendMessage(message);
            }
        }
        if(callback != null) {
            BackupInfo backupInfo= new BackupInfo(102);
            backupInfo.setAlbumBackupBean(new AlbumBackupBean(localPath, albumId));
            callback.onBackupCallback(backupInfo);
        }
    }

    /**
     * Failure path: the same steps as initStateHandler, but with code 103 and the task's subState
     * set on each BackupInfo.
     */
    private void notifyFailure() {
        clearTransmitter();
        if(handler != null) {
            NetdiskLog.c("BackupTask","taskBackupFailed");
            BackupInfo backupInfo= new BackupInfo(103);
            backupInfo.setState(subState);
            backupInfo.setAlbumBackupBean(new AlbumBackupBean(localPath, albumId));
            Message message = new Message();
            message.obj = backupInfo;
            if(handler != null) {
                handler.sendMessage(message);
            }
        }
        if(callback != null) {
            BackupInfo backupInfo= new BackupInfo(103);
            backupInfo.setAlbumBackupBean(new AlbumBackupBean(localPath, albumId));
            backupInfo.setState(subState);
            callback.onBackupCallback(backupInfo);
        }
    }

    /**
     * Only drops the reference; it neither stops nor pauses the transmitter.
     */
    protected void clearTransmitter() {
        this.transmitter = null;
    }

    public long getAlbumId() {
        return albumId;
    }
}
