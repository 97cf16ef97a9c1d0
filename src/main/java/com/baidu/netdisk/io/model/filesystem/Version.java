package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the client version check: the newest version name, where its package is, and
 * whether it must be installed (force_update 1).
 */
public class Version extends Response implements Parcelable {

    /** Version name of the newest client, such as "2.1.0". */
    public String version;

    /** Download address of the newest package. */
    public String url;

    /** 1 when the update must be installed. */
    @SerializedName(value = "force_update", alternate = {"forceUpdate"})
    public int forceUpdate;

    public Version() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    public Version(Parcel in) {
        errno = in.readInt();
        version = in.readString();
        url = in.readString();
        forceUpdate = in.readInt();
    }

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'version':" + version + ", 'url':" + url + ", 'force_update':"
                + forceUpdate + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errno);
        dest.writeString(version);
        dest.writeString(url);
        dest.writeInt(forceUpdate);
    }

    public static final Parcelable.Creator<Version> CREATOR = new Parcelable.Creator<Version>() {
        public Version createFromParcel(Parcel in) {
            return new Version(in);
        }

        public Version[] newArray(int size) {
            return new Version[size];
        }
    };
}
