/*
 * A TransferTask for downloads whose fileName value chooses the transmitter in prepare().
 * doTransfer starts that transmitter, doCancel pauses it as a user pause, and doStart counts a
 * cancel statistic before calling its onRemove.
 */
package com.baidu.netdisk.task;

import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.netdisk.task.transmit.DlinkPCSDownloadTransmitter;
import com.baidu.netdisk.task.transmit.DownloadTransmitter;
import com.baidu.netdisk.task.transmit.PcsDownloadTransmitter;
import com.baidu.netdisk.util.DailyActiveManager;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;

public class DownloadTask extends TransferTask {

    private boolean paused = false;

    public DownloadTask(Cursor cursor) {
        super(cursor);
        // Rows whose stored file name is empty fall back to "1", which selects
        // PcsDownloadTransmitter.
        if (TextUtils.isEmpty(this.fileName)) {
            this.fileName = "1";
        }
        NetdiskLog.a("DownloadTask", " new DownloadTask  " + remotePath + " " + taskName + " " + localPath);
    }

    public DownloadTask(String localPath, String remotePath, long size) {
        super(localPath, remotePath);
        this.taskType = 1;
        this.fileName = "1";
        // The size is kept in createdTime; TaskDbHelper.createTask writes that field to the "size"
        // column, and loadTask reads it back.
        this.createdTime = size;
        NetdiskLog.a("DownloadTask", "remotepath http = " + remotePath);
    }

    @Override
    protected void doTransfer() {
        // Only taskType 1 is reported as a background transfer; the path/size constructor always
        // sets it.
        if (taskType == 1) {
            DailyActiveManager.reportBackgroundTransfer();
        }
        this.transmitter.start();
    }

    @Override
    protected void doCancel() {
        if (this.transmitter != null) {
            this.transmitter.pauseByUser();
        }
    }

    @Override
    protected void doStart() {
        // 104 is the code TaskStateCancelled uses; a user-cancel statistic is counted before the
        // transmitter is detached.
        if (this.getCurrentState().state == 104) {
            NetdiskStatisticsLog.addCount("filedownload_error_user_cancel");
        }
        if (this.transmitter != null) {
            this.transmitter.onRemove();
        }
    }

    @Override
    protected void prepare() {
        // DownloadRunnable sets "0", UploadRunnable sets "2", and both constructors default to
        // "1".
        if (this.fileName.equals("0")) {
            this.transmitter = new DownloadTransmitter(this);

        } else if (this.fileName.equals("1")) {
            this.transmitter = new PcsDownloadTransmitter(this);

        } else if (this.fileName.equals("2")) {
            this.transmitter = new DlinkPCSDownloadTransmitter(this);

        }
    }

    public void setPaused(boolean b) {
        paused = b;
    }

    /**
     * Returns the flag set by setPaused; it reads no state handler.
     */
    public boolean initStateHandler() {
        return paused;
    }
}
