/*
 * Progress snapshot for one offline download task, used as the value type in
 * QueryRestTaskProgressResponse's task map. Gson maps keys such as file_size and finished_size,
 * and the Parcel constructor reads back what writeToParcel writes, in the same order.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 下载任务进度信息
 */
public class RestTaskProgressInfo implements Parcelable {
    private static final String TAG = "RestTaskProgressInfo";

    public long fsid;

    public int result;

    /**
     * QueryRestTaskProgressResponse.getFinishTaskSize compares this against
     * OfflineResourceEnum.DOWNLOAD_COMPLETE to decide whether a task counts as finished.
     */
    public int status;

    @SerializedName("file_size")
    public long fileSize;

    /**
     * Gson fills this from finished_size, as it fills fileSize from file_size. Both are longs, so
     * values past the int range fit.
     */
    @SerializedName("finished_size")
    public long finishedSize;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("start_time")
    public long startTime;

    @SerializedName("finish_time")
    public long finishTime;

    @SerializedName("task_name")
    public String taskName;

    @SerializedName("save_path")
    public String savePath;

    public RestTaskProgressInfo() {
    }

    /**
     * Reads two ints, then five longs, then two strings, which is the layout writeToParcel
     * produces. A new field needs a matching read and write at the same position.
     */
    public RestTaskProgressInfo(Parcel in) {
        result = in.readInt();
        status = in.readInt();
        fileSize = in.readLong();
        finishedSize = in.readLong();
        createTime = in.readLong();
        startTime = in.readLong();
        finishTime = in.readLong();
        taskName = in.readString();
        savePath = in.readString();
    }

    @Override
    public String toString() {
        return "TAG:" + TAG + ", result:" + result + ",status:" + status + ",file_size:" + fileSize +
                ",finished_size:" + finishedSize + ",create_time:" + createTime + ",start_time:" + startTime +
                ",finish_time:" + finishTime + ",taskName:" + taskName + ",savePath:" + savePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeInt(status);
        dest.writeLong(fileSize);
        dest.writeLong(finishedSize);
        dest.writeLong(createTime);
        dest.writeLong(startTime);
        dest.writeLong(finishTime);
        dest.writeString(taskName);
        dest.writeString(savePath);
    }

    public static final Parcelable.Creator<RestTaskProgressInfo> CREATOR = new Parcelable.Creator<RestTaskProgressInfo>() {
        public RestTaskProgressInfo createFromParcel(Parcel in) {
            return new RestTaskProgressInfo(in);
        }

        public RestTaskProgressInfo[] newArray(int size) {
            return new RestTaskProgressInfo[size];
        }
    };

}
