/*
 * Describes one resource entry with a title, a description, links and a type. Gson fills it from
 * JSON, and it can pass through a Parcel.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 存放资源信息数据结构.
 */
public class ResourceInfo implements Parcelable {

    private static final String TAG = "ResourceInfo";

    /**
     * Has no annotation, so Gson reads it from the JSON key id.
     */
    public long id;

    public String title;

    public String desc;

    public String url;

    @SerializedName("logo_url")
    public String logoUrl;

    @SerializedName("original_url")
    public String originalUrl;

    /**
     * The JSON key type lands in category, so code that reads the resource type uses this field.
     */
    @SerializedName("type")
    public int category;

    public ResourceInfo() {
    }

    /**
     * Reads id, then five strings, then category, in the exact order writeToParcel writes them.
     */
    public ResourceInfo(Parcel in) {
        id = in.readLong();
        title = in.readString();
        desc = in.readString();
        url = in.readString();
        logoUrl = in.readString();
        originalUrl = in.readString();
        category = in.readInt();
    }

    @Override
    public String toString() {
        // TAG and id run together with no separator. For example, id 7 and title a give
        // TAG:ResourceInfoid:7,title:a,desc:...
        return "TAG:" + TAG + "id:" + id + ",title:" + title + ",desc:" +
                desc + ",url:" + url + ",logo_url:" + logoUrl + ",original_url:" + originalUrl + ",type:" + category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(url);
        dest.writeString(logoUrl);
        dest.writeString(originalUrl);
        dest.writeInt(category);
    }

    public static final Parcelable.Creator<ResourceInfo> CREATOR = new Parcelable.Creator<ResourceInfo>() {
        public ResourceInfo createFromParcel(Parcel in) {
            return new ResourceInfo(in);
        }

        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };
}
