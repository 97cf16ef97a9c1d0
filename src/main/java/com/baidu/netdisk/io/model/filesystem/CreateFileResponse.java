package com.baidu.netdisk.io.model.filesystem;

/**
 * Answer of creating a file or directory: the path it got (which may differ from the one asked
 * for when the server renames), its fs_id and times in seconds.
 */
public class CreateFileResponse extends Response {

    public String path;

    public long fs_id;

    public long ctime;

    public long mtime;

    public int isdir;

    public long size;

    public String md5;

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'path':" + path + ", 'fs_id':" + fs_id + ", 'ctime':" + ctime
                + ", 'mtime':" + mtime + ", 'isdir':" + isdir + "}";
    }
}
