/*
 * Carries one backup event from the scheduler to its callback: type names the kind of event, state
 * holds a progress or result code, and the other fields hold details. As a Parcelable it can
 * travel in a Parcel; writeToParcel and the Parcel constructor must read and write fields in the
 * same order, or values land in the wrong fields.
 */
package com.baidu.netdisk.backup;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupBean;

/**
 * 备份提示对象
 */
public class BackupInfo implements Parcelable {

    private AlbumBackupBean albumBackupBean;

    private int type;
    private int total;
    private int errorCode;
    private String path;
    private int state;
    private int extra;
    private long time;

    private int pendingCount;
    private boolean enabled;

    public AlbumBackupBean getAlbumBackupBean() {
        return albumBackupBean;
    }

    public void setAlbumBackupBean(AlbumBackupBean albumBackupBean) {
        this.albumBackupBean = albumBackupBean;
    }

    public int getType() {
        return type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Records the end code of a finished backup (type 5): 0, or an error such as 1003, 1005 or
     * 1008. It is kept as the extra field and as the state, since receivers of type 5 read the
     * code through getState(), as for the codes other senders give setState.
     */
    public void setExtraInfo(int extraInfo) {
        this.extra = extraInfo;
        this.state = extraInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Only type is set here; every other field starts at 0, false or null until a setter fills it.
     */
    public BackupInfo(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    /**
     * State 1 means started and state 2 finished; the scheduler reports a plain 0 when a run ends
     * without error.
     */
    public boolean isStarted() {
        return state == 1;
    }

    public boolean isFinished() {
        return state == 2;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public BackupInfo(Parcel in) {
        type = in.readInt();
        total = in.readInt();
        state = in.readInt();
        // enabled is stored inverted, with 0 meaning true, matching writeToParcel, so the value
        // round-trips unchanged.
        enabled = in.readInt() == 0;
        // The AlbumBackupBean class loader is needed so the nested parcelable can be recreated; a
        // null bean written by writeToParcel comes back as null.
        albumBackupBean = in.readParcelable(AlbumBackupBean.class.getClassLoader());
        pendingCount = in.readInt();
        errorCode = in.readInt();
        time = in.readLong();
        path = in.readString();
        extra = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(total);
        dest.writeInt(state);
        dest.writeInt(enabled ? 0 : 1);
        dest.writeParcelable(albumBackupBean,flags);
        dest.writeInt(pendingCount);
        dest.writeInt(errorCode);
        dest.writeLong(time);
        dest.writeString(path);
        dest.writeInt(extra);
    }

    /**
     * Android requires this public static CREATOR field on a Parcelable; it rebuilds instances
     * from a Parcel.
     */
    public static final Creator<BackupInfo> CREATOR = new BackupInfoCreator();
}
