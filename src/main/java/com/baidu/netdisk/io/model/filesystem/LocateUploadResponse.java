package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Answer of the upload host lookup (pcs file?method=locateupload):
 * {"host":"..","server":["..",...],"expire":seconds}. host is the preferred upload host, server
 * the hosts to try in turn, and expire how many seconds the answer stays valid.
 */
public class LocateUploadResponse extends Response implements Parcelable {

    public String host;

    public ArrayList<String> server;

    public int expire;

    public LocateUploadResponse() {
    }

    public LocateUploadResponse(Parcel in) {
        errno = in.readInt();
        host = in.readString();
        server = in.createStringArrayList();
        expire = in.readInt();
    }

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'host':" + host + ", 'server':" + server + ", 'expire':" + expire + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errno);
        dest.writeString(host);
        dest.writeStringList(server);
        dest.writeInt(expire);
    }

    public static final Parcelable.Creator<LocateUploadResponse> CREATOR = new Parcelable.Creator<LocateUploadResponse>() {
        public LocateUploadResponse createFromParcel(Parcel in) {
            return new LocateUploadResponse(in);
        }

        public LocateUploadResponse[] newArray(int size) {
            return new LocateUploadResponse[size];
        }
    };
}
