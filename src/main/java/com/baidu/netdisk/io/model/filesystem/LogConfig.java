/*
 * Parcelable record of logging settings for a device and user. CREATOR rebuilds instances from a
 * Parcel written by writeToParcel, so writeToParcel must stay in step with the Parcel constructor.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

public class LogConfig implements Parcelable {

    public long startTime;
    public long logDuration;
    public String deviceId;
    public long interval;
    public String userId;
    public int logLevel;

    public int requestId;
    public long lastCheckTime;

    public LogConfig() {
    }

    /**
     * Reads deviceId before logDuration, which differs from the declaration order, because that is
     * the order writeToParcel writes. The parcel has no field names, so a mismatch would shift
     * every later value.
     */
    public LogConfig(Parcel source) {
        startTime = source.readLong();
        deviceId = source.readString();
        logDuration = source.readLong();
        interval = source.readLong();
        userId = source.readString();
        logLevel = source.readInt();
        lastCheckTime = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LogConfig [startTime=" + startTime + ", logDuration=" + logDuration + ", deviceId=" + deviceId
                + ", interval=" + interval + ", userId=" + userId + ", logLevel=" + logLevel + ", requestId="
                + requestId + ", lastCheckTime=" + lastCheckTime + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here needs a matching read at the same position in the Parcel
        // constructor, with the same width, long or int.
        dest.writeLong(startTime);
        dest.writeString(deviceId);
        dest.writeLong(logDuration);
        dest.writeLong(interval);
        dest.writeString(userId);
        dest.writeInt(logLevel);
        dest.writeLong(lastCheckTime);
    }

    /**
     * Creator for LogConfig. newArray must return a LogConfig[] of the requested length. Android
     * looks this field up by the name CREATOR.
     */
    public static final Parcelable.Creator<LogConfig> CREATOR = new Parcelable.Creator<LogConfig>() {
        @Override
        public LogConfig[] newArray(int size) {
            return new LogConfig[size];
        }

        @Override
        public LogConfig createFromParcel(Parcel source) {
            return new LogConfig(source);
        }
    };

}
