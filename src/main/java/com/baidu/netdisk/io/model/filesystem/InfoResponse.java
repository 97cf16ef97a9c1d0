package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result for one path of a batch file operation (delete, move, rename, copy/transfer): the path
 * the entry is about and its own errno (0 for success, -8 target exists, -9 not found, ...).
 */
public class InfoResponse extends Response implements Parcelable {

    public String path;

    public InfoResponse() {
    }

    /**
     * Reads errno then path, the order writeToParcel writes them.
     */
    public InfoResponse(Parcel in) {
        errno = in.readInt();
        path = in.readString();
    }

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'path':" + path + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errno);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<InfoResponse> CREATOR = new Parcelable.Creator<InfoResponse>() {
        public InfoResponse createFromParcel(Parcel in) {
            return new InfoResponse(in);
        }

        public InfoResponse[] newArray(int size) {
            return new InfoResponse[size];
        }
    };
}
