package com.baidu.netdisk.backup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator of {@link BackupInfo}: reads a BackupInfo back in the field order that
 * BackupInfo.writeToParcel writes.
 */
class BackupInfoCreator implements Parcelable.Creator<BackupInfo> {

    @Override
    public BackupInfo createFromParcel(Parcel source) {
        return new BackupInfo(source);
    }

    @Override
    public BackupInfo[] newArray(int size) {
        return new BackupInfo[size];
    }
}
