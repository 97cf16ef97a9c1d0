package com.baidu.netdisk.task.loadProcess;

/**
 * What the task database records of the upload to one remote path: its total size and the bytes
 * sent so far.
 */
public class UploadFileInfo extends LoadProgress {

    public UploadFileInfo() {
    }

    public UploadFileInfo(LoadProgress progress) {
        this.path = progress.path;
        this.totalSize = progress.totalSize;
        this.loadedSize = progress.loadedSize;
    }
}
