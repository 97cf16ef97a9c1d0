package com.baidu.netdisk.backup.albumbackup.model;

import java.util.ArrayList;

/**
 * Result of an album query: the photos and the videos found in the backup folders that still need
 * a backup, newest first, each as an {@link AlbumBackupBean}.
 */
public class AlbumQueryBean {

    public final ArrayList<AlbumBackupBean> photoList = new ArrayList<AlbumBackupBean>();

    public final ArrayList<AlbumBackupBean> videoList = new ArrayList<AlbumBackupBean>();

    /**
     * @return the number of photos and videos together
     */
    public int getSize() {
        return photoList.size() + videoList.size();
    }

    /**
     * @return the number of files waiting for a backup, the same as {@link #getSize()}
     */
    public int getCount() {
        return getSize();
    }

    @Override
    public String toString() {
        return "AlbumQueryBean{photos=" + photoList.size() + ", videos=" + videoList.size() + "}";
    }
}
