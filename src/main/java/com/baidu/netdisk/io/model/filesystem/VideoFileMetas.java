package com.baidu.netdisk.io.model.filesystem;

/**
 * Meta of one video file: its path, download link and duration in seconds.
 */
public class VideoFileMetas {

    public String path;

    public String dlink;

    public int duration;

    @Override
    public String toString() {
        return "{'path':" + path + ", 'dlink':" + dlink + ", 'duration':" + duration + "}";
    }
}
