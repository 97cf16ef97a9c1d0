/*
 * Holds the account's total and used space in bytes, read from the quota answer, and carries them
 * between components as a Parcelable.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Space of the account in bytes: {"errno":0,"total":...,"used":...}.
 */
public class Quota extends Response implements Parcelable {

    public long total;

    public long used;

    public Quota() {
    }

    /**
     * Reads an int and then two longs. A Parcel has no field names, so this order must match
     * writeToParcel exactly, or every later value shifts.
     */
    public Quota(Parcel in) {
        errno = in.readInt();
        total = in.readLong();
        used = in.readLong();
    }

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'total':" + total + ", 'used':" + used + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errno);
        dest.writeLong(total);
        dest.writeLong(used);
    }

    public static final Parcelable.Creator<Quota> CREATOR = new Parcelable.Creator<Quota>() {
        public Quota createFromParcel(Parcel in) {
            return new Quota(in);
        }

        public Quota[] newArray(int size) {
            return new Quota[size];
        }
    };
}
