/*
 * Describes one offline download task, with Gson mapping keys such as task_id, save_path and
 * selected_idx, and carries the task through a Parcel. Its status starts at the value of
 * OfflineResourceEnum.TASK_INVALID. The Parcel constructor and writeToParcel list the same
 * thirteen values in the same order.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.google.gson.annotations.SerializedName;

/**
 * 下载任务
 */
public class RestTaskInfo implements Parcelable {
    private static final String TAG = "RestTaskInfo";

    @SerializedName("task_id")
    public String taskId;

    @SerializedName("task_name")
    public String taskName;

    public int result;

    @SerializedName("save_path")
    public String savePath;

    @SerializedName("source_url")
    public String sourceUrl;

    @SerializedName("source_path")
    public String sourcePath;

    public int type;

    @SerializedName("rate_limit")
    public int rateLimit;

    public long timeout;

    public String callback;

    /**
     * Gson builds this class through its no-arg constructor, so this initializer runs and status
     * stays TASK_INVALID when the JSON has no status key. The Parcel constructor overwrites the
     * value.
     */
    public int status = OfflineResourceEnum.TASK_INVALID.getValue();

    @SerializedName("create_time")
    public long createTime;

    /**
     * Kept as a String from selected_idx. Nothing here parses it.
     */
    @SerializedName("selected_idx")
    public String selectedIdx;

    public long fsid;

    public RestTaskInfo() {
    }

    /**
     * Must mirror writeToParcel. Strings and ints interleave, and timeout and createTime are
     * longs, so swapping a read of an int for a long would misalign everything after it.
     */
    public RestTaskInfo(Parcel in) {
        taskId = in.readString();
        taskName = in.readString();
        result = in.readInt();
        savePath = in.readString();
        sourceUrl = in.readString();
        sourcePath = in.readString();
        type = in.readInt();
        rateLimit = in.readInt();
        timeout = in.readLong();
        callback = in.readString();
        status = in.readInt();
        createTime = in.readLong();
        selectedIdx = in.readString();
    }

    @Override
    public String toString() {
        return "TAG:" + TAG + ", task_id:" + taskId + ",task_name:" + taskName + ",result:" + result +
                ",save_path:" + savePath + ",source_url:" + sourceUrl + ",source_path:" + sourcePath +
                ",type:" + type + ",rate_limit:" + rateLimit + ",timeout:" + timeout +
                ",callback:" + callback + ",status:" + status + ",create_time:" + createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(taskName);
        dest.writeInt(result);
        dest.writeString(savePath);
        dest.writeString(sourceUrl);
        dest.writeString(sourcePath);
        dest.writeInt(type);
        dest.writeInt(rateLimit);
        dest.writeLong(timeout);
        dest.writeString(callback);
        dest.writeInt(status);
        dest.writeLong(createTime);
        dest.writeString(selectedIdx);
    }

    public static final Parcelable.Creator<RestTaskInfo> CREATOR = new Parcelable.Creator<RestTaskInfo>() {
        public RestTaskInfo createFromParcel(Parcel in) {
            return new RestTaskInfo(in);
        }

        public RestTaskInfo[] newArray(int size) {
            return new RestTaskInfo[size];
        }
    };
}
