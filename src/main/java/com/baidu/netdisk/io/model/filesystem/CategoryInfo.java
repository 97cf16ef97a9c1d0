package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * File count and total size of one server category (1 video, 2 audio, 3 image, 4 document,
 * 5 application, 6 other, 7 torrent). The id is not in the JSON object itself: it is the key the
 * object is filed under, and the parser copies it in.
 */
public class CategoryInfo implements Parcelable {

    public int id;

    /** number of files in the category */
    public long total;

    /** bytes used by the category */
    public long size;

    public CategoryInfo() {
    }

    public CategoryInfo(Parcel in) {
        id = in.readInt();
        total = in.readLong();
        size = in.readLong();
    }

    @Override
    public String toString() {
        return "{'id':" + id + ", 'total':" + total + ", 'size':" + size + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(total);
        dest.writeLong(size);
    }

    public static final Parcelable.Creator<CategoryInfo> CREATOR = new Parcelable.Creator<CategoryInfo>() {
        public CategoryInfo createFromParcel(Parcel in) {
            return new CategoryInfo(in);
        }

        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };
}
