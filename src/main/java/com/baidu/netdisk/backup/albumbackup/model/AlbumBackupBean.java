package com.baidu.netdisk.backup.albumbackup.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album file taking part in the album backup: its local path and its last-modified time in
 * milliseconds. {@link #buildValue()} is the key the backup records and the server's backup list
 * use for the file.
 */
public class AlbumBackupBean implements Parcelable {

    /** Separates the fields of a backup record, e.g. "/sdcard/DCIM/a.jpg,,1370000000000". */
    public static final String SEPARATOR = ",,";

    private String localPath;

    private long lmtime;

    public AlbumBackupBean(String localPath, long lmtime) {
        this.localPath = localPath;
        this.lmtime = lmtime;
    }

    public AlbumBackupBean(Parcel in) {
        localPath = in.readString();
        lmtime = in.readLong();
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getLmtime() {
        return lmtime;
    }

    /**
     * The record key: local path and last-modified time joined by {@link #SEPARATOR}. The same
     * file unchanged on disk always gives the same key.
     */
    public String buildValue() {
        return localPath + SEPARATOR + lmtime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlbumBackupBean)) {
            return false;
        }
        AlbumBackupBean other = (AlbumBackupBean) o;
        return lmtime == other.lmtime
                && (localPath == null ? other.localPath == null : localPath.equals(other.localPath));
    }

    @Override
    public int hashCode() {
        return (localPath == null ? 0 : localPath.hashCode()) * 31 + (int) (lmtime ^ (lmtime >>> 32));
    }

    @Override
    public String toString() {
        return buildValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeLong(lmtime);
    }

    public static final Parcelable.Creator<AlbumBackupBean> CREATOR = new Parcelable.Creator<AlbumBackupBean>() {
        public AlbumBackupBean createFromParcel(Parcel in) {
            return new AlbumBackupBean(in);
        }

        public AlbumBackupBean[] newArray(int size) {
            return new AlbumBackupBean[size];
        }
    };
}
