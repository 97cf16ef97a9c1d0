package com.baidu.netdisk.task.loadProcess;

import java.util.Map;

/**
 * Builds the handling of one file to upload, as decided by {@link UploadFileProcesser}.
 */
public class UploadProcessBuilder {

    private final UploadFileProcesser processer;

    /**
     * @param fileMap the recorded uploads by remote path; may be null
     */
    public UploadProcessBuilder(String localPath, String remotePath,
            Map<String, ? extends LoadProgress> fileMap) {
        processer = new UploadFileProcesser(localPath, remotePath, fileMap);
    }

    public LoadProcess build() {
        return new LoadProcess(processer.prepare());
    }
}
