package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for LogConfig. newArray must return a LogConfig[] of the requested length.
 */
final class LogConfig$1 implements Parcelable.Creator<LogConfig> {

    @Override
    public LogConfig[] newArray(int size) {
        return new LogConfig[size];
    }

    @Override
    public LogConfig createFromParcel(Parcel source) {
        return new LogConfig(source);
    }

}
