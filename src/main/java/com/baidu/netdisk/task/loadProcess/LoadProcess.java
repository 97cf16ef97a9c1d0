package com.baidu.netdisk.task.loadProcess;

import com.baidu.netdisk.task.loadProcess.listener.OnProcessLoadFileListener;

/**
 * The handling chosen for one file of a batch, as built by {@link DownloadProcessBuilder} or
 * {@link UploadProcessBuilder}: it runs the {@link DownloadFileProcesser} they picked.
 */
public class LoadProcess {

    private final DownloadFileProcesser processer;

    public LoadProcess(DownloadFileProcesser processer) {
        this.processer = processer;
    }

    /**
     * @param listener told about the task the file ended in; may be null
     */
    public void setListener(OnProcessLoadFileListener listener) {
        processer.setListener(listener);
    }

    public void process() {
        processer.process();
    }

    public DownloadFileProcesser getProcesser() {
        return processer;
    }
}
