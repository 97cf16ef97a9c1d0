/*
 * Holds the offline download tasks looked up by id, read from the task_info object, and carries
 * them across processes as a Parcelable by packing the map into a Bundle. The Parcel constructor
 * and writeToParcel both use REST_TASK_LIST as the bundle key, so they must stay in step.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Answer to querying offline download tasks by id: task_info maps each task id to its
 * {@link RestTaskInfo}.
 */
public class QueryRestTaskListResponse extends RestResponse implements Parcelable {

    /**
     * Bundle key shared by writeToParcel and the Parcel constructor; if the two sides used
     * different keys, the map would read back as null.
     */
    private static final String REST_TASK_LIST = "rest_task_list";

    @SerializedName("task_info")
    public HashMap<String, RestTaskInfo> restTaskList;

    public QueryRestTaskListResponse() {
    }

    /**
     * The map travels inside a Bundle, as a Serializable of Parcelable values.
     */
    @SuppressWarnings("unchecked")
    public QueryRestTaskListResponse(Parcel in) {
        // Passing RestTaskInfo's class loader lets the bundle resolve the map's values when it is
        // unpacked. The bundle is never null for a parcel written by writeToParcel.
        Bundle bundle = in.readBundle(RestTaskInfo.class.getClassLoader());
        restTaskList = (HashMap<String, RestTaskInfo>) bundle.getSerializable(REST_TASK_LIST);
    }

    @Override
    public String toString() {
        return "{'error_code':" + errorCode + ", 'task_info':" + restTaskList + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the map goes into the parcel, so errorCode, errorMsg and requestId read back as 0
        // or null. A null map also round-trips as null.
        Bundle bundle = new Bundle();
        bundle.putSerializable(REST_TASK_LIST, restTaskList);
        out.writeBundle(bundle);
    }

    public static final Parcelable.Creator<QueryRestTaskListResponse> CREATOR =
            new Parcelable.Creator<QueryRestTaskListResponse>() {
                public QueryRestTaskListResponse createFromParcel(Parcel in) {
                    return new QueryRestTaskListResponse(in);
                }

                public QueryRestTaskListResponse[] newArray(int size) {
                    return new QueryRestTaskListResponse[size];
                }
            };
}
