/*
 * Holds one file or directory entry as Gson fills it from JSON, with @SerializedName mapping keys
 * such as fs_id and server_filename onto Java fields, and lets the same entry pass between Android
 * components as a Parcelable. Fields without an annotation take the JSON key of their own name. A
 * Parcel carries no field names, so the Parcel constructor and writeToParcel must visit the fields
 * in the same order and with the same types. CREATOR is what Android calls to rebuild an instance,
 * and GetMetaResponse and GetShareListResponse carry these entries.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 存放文件信息（文件或目录）的数据结构.
 */
public class File implements Parcelable {

    public String path;

    /**
     * Maps the JSON key fs_id. It is the first value in the parcel, ahead of path, even though
     * path is declared first.
     */
    @SerializedName("fs_id")
    public long id;

    @SerializedName("server_filename")
    public String filename;

    @SerializedName("server_mtime")
    public long serverMTime;

    @SerializedName("server_ctime")
    public long serverCTime;

    @SerializedName("local_mtime")
    public long localMTime;

    @SerializedName("local_ctime")
    public long localCTime;

    /**
     * Kept as an int rather than a boolean, so the parcel and toString carry the raw number.
     */
    @SerializedName("isdir")
    public int isDir;

    public int category;

    public long size;

    public String md5;

    @SerializedName("s3_handle")
    public String s3Handle;

    public int property;

    @SerializedName("isdelete")
    public int isDelete;
    public String dlink;

    public File() {
    }

    /**
     * Reads in writeToParcel's order: the long id, then the strings path and filename, then four
     * longs of times, and so on. A new field needs its read and its write inserted at the same
     * position in both methods.
     */
    public File(Parcel in) {
        id = in.readLong();
        path = in.readString();
        filename = in.readString();
        serverMTime = in.readLong();
        serverCTime = in.readLong();
        localMTime = in.readLong();
        localCTime = in.readLong();
        isDir = in.readInt();
        category = in.readInt();
        size = in.readLong();
        md5 = in.readString();
        s3Handle = in.readString();
        property = in.readInt();
        isDelete = in.readInt();
        dlink = in.readString();
    }

    @Override
    public String toString() {
        // Builds a form with single-quoted keys, such as {'fs_id':5, 'path':/a, ...}. Values are
        // not quoted, and null strings print as null.
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        buffer.append("'fs_id'").append(':').append(id).append(", ");
        buffer.append("'path'").append(':').append(path).append(", ");
        buffer.append("'server_filename'").append(':').append(filename).append(", ");
        buffer.append("'server_mtime'").append(':').append(serverMTime).append(", ");
        buffer.append("'server_ctime'").append(':').append(serverCTime).append(", ");
        buffer.append("'local_mtime'").append(':').append(localMTime).append(", ");
        buffer.append("'local_ctime'").append(':').append(localCTime).append(", ");
        buffer.append("'isdir'").append(':').append(isDir).append(", ");
        buffer.append("'category'").append(':').append(category).append(", ");
        buffer.append("'size'").append(':').append(size).append(", ");
        buffer.append("'md5'").append(':').append(md5).append(", ");
        buffer.append("'s3_handle'").append(':').append(s3Handle).append(", ");
        buffer.append("'property'").append(':').append(property).append(", ");
        buffer.append("'isdelete'").append(':').append(isDelete).append(", ");
        buffer.append("'dlink'").append(':').append(dlink);
        buffer.append("}");
        return buffer.toString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeString(filename);
        dest.writeLong(serverMTime);
        dest.writeLong(serverCTime);
        dest.writeLong(localMTime);
        dest.writeLong(localCTime);
        dest.writeInt(isDir);
        dest.writeInt(category);
        dest.writeLong(size);
        dest.writeString(md5);
        dest.writeString(s3Handle);
        dest.writeInt(property);
        dest.writeInt(isDelete);
        dest.writeString(dlink);
    }

    public static final Parcelable.Creator<File> CREATOR = new Parcelable.Creator<File>() {
        public File createFromParcel(Parcel in) {
            return new File(in);
        }

        public File[] newArray(int size) {
            return new File[size];
        }
    };
}
