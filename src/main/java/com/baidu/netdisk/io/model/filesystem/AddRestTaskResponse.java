/*
 * Carries the answer to adding an offline download task: the error fields inherited from
 * RestResponse plus the task id and rapid-download flag, passed between Android components as a
 * Parcelable. Gson fills the fields by the JSON names in the annotations, and the Parcel
 * constructor and writeToParcel move five values in one fixed order.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to adding an offline download task: the new task id, and rapid_download 1 when the
 * server already had the file and finished the task at once (0 while it still downloads).
 */
public class AddRestTaskResponse extends RestResponse implements Parcelable {

    /**
     * Gson maps the JSON key task_id onto this camel-case field.
     */
    @SerializedName("task_id")
    public String taskId;

    @SerializedName("rapid_download")
    public int rapidDownload;

    public AddRestTaskResponse() {
    }

    /**
     * Must mirror writeToParcel: errorCode, errorMsg, requestId, taskId, rapidDownload; any
     * mismatch misreads every later value.
     */
    public AddRestTaskResponse(Parcel in) {
        errorCode = in.readInt();
        errorMsg = in.readString();
        requestId = in.readLong();
        taskId = in.readString();
        rapidDownload = in.readInt();
    }

    @Override
    public String toString() {
        return "{'error_code':" + errorCode + ", 'task_id':" + taskId + ", 'rapid_download':" + rapidDownload + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMsg);
        dest.writeLong(requestId);
        dest.writeString(taskId);
        dest.writeInt(rapidDownload);
    }

    public static final Parcelable.Creator<AddRestTaskResponse> CREATOR = new Parcelable.Creator<AddRestTaskResponse>() {
        public AddRestTaskResponse createFromParcel(Parcel in) {
            return new AddRestTaskResponse(in);
        }

        public AddRestTaskResponse[] newArray(int size) {
            return new AddRestTaskResponse[size];
        }
    };
}
