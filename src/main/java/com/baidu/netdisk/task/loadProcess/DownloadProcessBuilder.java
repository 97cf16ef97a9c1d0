package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.task.TransferTask;

/**
 * Builds the handling of one file to download, as decided by
 * {@link DownloadFileProcesserFactory} from the file and the task that may already hold it.
 */
public class DownloadProcessBuilder {

    private final TransferTask task;

    private final CloudFile file;

    /**
     * @param task the existing download task of the same file, or null
     */
    public DownloadProcessBuilder(TransferTask task, CloudFile file) {
        this.task = task;
        this.file = file;
    }

    public LoadProcess build() {
        return new LoadProcess(new DownloadFileProcesserFactory(task, file).createProcesser());
    }
}
