/*
 * Pairs a request id with an int timestamp and moves the pair through a Parcel.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

public class LogStamp implements Parcelable {

    public int requestId;
    public int timestamp;

    public LogStamp() {
    }

    /**
     * Reads requestId and then timestamp, matching writeToParcel. Both travel as 4-byte ints.
     */
    public LogStamp(Parcel source) {
        requestId = source.readInt();
        timestamp = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here fixes the read order in the Parcel constructor.
        dest.writeInt(requestId);
        dest.writeInt(timestamp);
    }

    /**
     * Creator for LogStamp.
     */
    public static final Parcelable.Creator<LogStamp> CREATOR = new Parcelable.Creator<LogStamp>() {
        @Override
        public LogStamp[] newArray(int size) {
            return new LogStamp[size];
        }

        @Override
        public LogStamp createFromParcel(Parcel source) {
            return new LogStamp(source);
        }
    };

}
