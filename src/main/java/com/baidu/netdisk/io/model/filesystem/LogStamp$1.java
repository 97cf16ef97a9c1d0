package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for LogStamp, referenced from LogStamp.CREATOR.
 */
final class LogStamp$1 implements Parcelable.Creator<LogStamp> {

    @Override
    public LogStamp[] newArray(int size) {
        return new LogStamp[size];
    }

    @Override
    public LogStamp createFromParcel(Parcel source) {
        return new LogStamp(source);
    }
}
