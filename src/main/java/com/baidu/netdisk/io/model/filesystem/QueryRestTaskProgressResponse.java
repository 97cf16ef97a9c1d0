/*
 * Holds per-task progress from the JSON task_info object, keyed by task id, and counts entries
 * reported as finished that local storage has not yet marked finished. getFinishTaskSize looks up
 * each key through ResourcesProviderHelper, built with the account's getBduss() value, and
 * compares the stored status column with OfflineResourceEnum.DOWNLOAD_COMPLETE. For parceling, the
 * whole map goes into a Bundle as one Serializable under REST_TASK_PROGRESS_LIST, and the Parcel
 * constructor looks up the same key.
 */
package com.baidu.netdisk.io.model.filesystem;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.model.resources.OfflineResourceEnum;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class QueryRestTaskProgressResponse extends RestResponse implements Parcelable {
    private static final String TAG = "QueryTaskRestInfoResponse";
    private static final String REST_TASK_PROGRESS_LIST = "rest_task_progress_list";

    @SerializedName("task_info")
    public HashMap<String, RestTaskProgressInfo> restTaskProgressList;

    /**
     * Counts tasks reported as complete whose local record is not yet marked complete.
     */
    public int getFinishTaskSize() {
        // A null or empty map returns 0 without touching the provider.
        if (restTaskProgressList != null && restTaskProgressList.size() != 0) {
            int result = 0;
            for (Map.Entry<String, RestTaskProgressInfo> setEntry : restTaskProgressList.entrySet()) {
                RestTaskProgressInfo protocolBean = setEntry.getValue();
                NetdiskLog.debug(TAG, "RESULT=" + protocolBean + " status=" + protocolBean.status);
                ResourcesProviderHelper providerHelper = new ResourcesProviderHelper(AccountUtils.getInstance()
                        .getBduss());
                // Only entries already at DOWNLOAD_COMPLETE are checked. A task with a null
                // cursor, or with no local row, is not counted.
                if (protocolBean.status == OfflineResourceEnum.DOWNLOAD_COMPLETE.getValue()) {
                    Cursor cursor = providerHelper.queryOfflineResourceByTaskId(NetDiskApplication.getInstance(),
                            setEntry.getKey());
                    if (cursor != null) {
                        // Only the first matching row is compared. For example, three entries with
                        // two reported complete give 1 when one of the two is already complete
                        // locally and the other is stored with another status.
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex("status");
                            if (OfflineResourceEnum.DOWNLOAD_COMPLETE.getValue() != cursor.getInt(columnIndex)) {
                                result++;
                            }
                        }
                        // Closed right after the first-row check, so each pass of the loop
                        // releases its cursor before the next query.
                        cursor.close();
                    }
                }
            }

            return result;
        }
        return 0;
    }

    public QueryRestTaskProgressResponse() {
    }

    public QueryRestTaskProgressResponse(Parcel in) {
        Bundle bundle = in.readBundle();
        // Unchecked cast: the bundle must hold a HashMap under this key, as writeToParcel puts it
        // there. A missing key gives null.
        restTaskProgressList = (HashMap<String, RestTaskProgressInfo>)
                bundle.getSerializable(REST_TASK_PROGRESS_LIST);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(REST_TASK_PROGRESS_LIST , restTaskProgressList);
        out.writeBundle(bundle);
    }

    public static final Parcelable.Creator<QueryRestTaskProgressResponse> CREATOR =
            new Parcelable.Creator<QueryRestTaskProgressResponse>() {
                public QueryRestTaskProgressResponse createFromParcel(Parcel in) {
                    return new QueryRestTaskProgressResponse(in);
                }

                public QueryRestTaskProgressResponse[] newArray(int size) {
                    return new QueryRestTaskProgressResponse[size];
                }
            };
}
