package com.baidu.netdisk.download;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.SettingUtils;

import java.io.File;
import java.io.Serializable;

/**
 * One file or folder of the user's cloud disk, as the file list shows it: server path, name,
 * size, md5, times and the download link when known. It is what gets shared, downloaded and
 * previewed. The local copy of a file is the default download directory plus the server path.
 */
public class CloudFile implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The server side of a cloud file: its full path and the directory that holds it.
     */
    public static class RemoteFile implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String path;

        public RemoteFile(String path) {
            this.path = path;
        }

        /**
         * @return the full server path, e.g. "/docs/a.txt"
         */
        public String getPath() {
            return path;
        }

        /**
         * @return the server directory holding the file, e.g. "/docs"; "/" for a file in the root
         */
        public String getDirectory() {
            if (path == null) {
                return null;
            }
            int index = path.lastIndexOf('/');
            if (index <= 0) {
                return "/";
            }
            return path.substring(0, index);
        }

        /**
         * @return the last segment of the path
         */
        public String getName() {
            if (path == null) {
                return null;
            }
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    private long fid;

    private String serverPath;

    private String fileName;

    private boolean isDir;

    private long size;

    private String md5;

    private String remoteUrl;

    private int category;

    private long serverCTime;

    private long serverMTime;

    private long localCTime;

    private long localMTime;

    public CloudFile() {
    }

    /**
     * @param serverPath full server path; the name is its last segment
     */
    public CloudFile(String serverPath, boolean isDir, long size) {
        setServerPath(serverPath);
        this.isDir = isDir;
        this.size = size;
    }

    public CloudFile(long fid, String serverPath, String fileName, boolean isDir, long size, String md5) {
        this.fid = fid;
        this.serverPath = serverPath;
        this.fileName = fileName != null ? fileName : new RemoteFile(serverPath).getName();
        this.isDir = isDir;
        this.size = size;
        this.md5 = md5;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    /**
     * @return the full server path (same as {@link #getServerPath()})
     */
    public String getPath() {
        return serverPath;
    }

    /**
     * @return the full server path (same as {@link #getServerPath()})
     */
    public String getFilePath() {
        return serverPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    /**
     * Sets the server path, and the name to its last segment when no name is set yet.
     */
    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
        if (fileName == null && serverPath != null) {
            fileName = new RemoteFile(serverPath).getName();
        }
    }

    /**
     * @return the server directory holding this file
     */
    public String getParentPath() {
        return getRemoteFile().getDirectory();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean isDir) {
        this.isDir = isDir;
    }

    public long getSize() {
        return size;
    }

    /**
     * @return the size in bytes (same as {@link #getSize()})
     */
    public long getFileSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * @return the download link of the file, null when not known
     */
    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getServerCTime() {
        return serverCTime;
    }

    public void setServerCTime(long serverCTime) {
        this.serverCTime = serverCTime;
    }

    /**
     * @return the server modification time in seconds
     */
    public long getServerMTime() {
        return serverMTime;
    }

    public void setServerMTime(long serverMTime) {
        this.serverMTime = serverMTime;
    }

    public long getLocalCTime() {
        return localCTime;
    }

    public void setLocalCTime(long localCTime) {
        this.localCTime = localCTime;
    }

    public long getLocalMTime() {
        return localMTime;
    }

    public void setLocalMTime(long localMTime) {
        this.localMTime = localMTime;
    }

    public RemoteFile getRemoteFile() {
        return new RemoteFile(serverPath);
    }

    /**
     * @return the place a download of this file goes to: the default download directory plus the
     *         server path
     */
    public File getLocalFile() {
        String dir = SettingUtils.getDefaultDirectory(NetDiskApplication.getInstance());
        return new File(dir + serverPath);
    }

    /**
     * @return true when a file is at {@link #getLocalFile()}
     */
    public boolean hasLocalFile() {
        if (serverPath == null || isDir) {
            return false;
        }
        File local = getLocalFile();
        return local.exists() && local.isFile();
    }

    /**
     * @return true when the local copy exists but its length differs from the server size
     */
    public boolean isLocalFileModified() {
        if (!hasLocalFile()) {
            return false;
        }
        return getLocalFile().length() != size;
    }

    @Override
    public String toString() {
        return "CloudFile{path=" + serverPath + ", dir=" + isDir + ", size=" + size + "}";
    }
}
