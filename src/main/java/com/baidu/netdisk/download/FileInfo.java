package com.baidu.netdisk.download;

/**
 * A file the server reported after a create call: its fs_id, name, parent directory and times in
 * seconds.
 */
public class FileInfo {

    private String fsId;

    private String fileName;

    private String parentPath;

    private long ctime;

    private long mtime;

    public String getFsId() {
        return fsId;
    }

    public void setFsId(String fsId) {
        this.fsId = fsId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    @Override
    public String toString() {
        return "{'fs_id':" + fsId + ", 'file_name':" + fileName + ", 'parent_path':" + parentPath
                + ", 'ctime':" + ctime + ", 'mtime':" + mtime + "}";
    }
}
