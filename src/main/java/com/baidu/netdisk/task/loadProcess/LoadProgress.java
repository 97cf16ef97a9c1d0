package com.baidu.netdisk.task.loadProcess;

/**
 * 下载文件的实体对象
 */
public class LoadProgress {
    /**
     * 文件路径
     */
    public String path;

    /**
     * 下载文件的总大小
     */
    public long totalSize;

    /**
     * 文件当前下载的大小
     */
    public long loadedSize;

}
