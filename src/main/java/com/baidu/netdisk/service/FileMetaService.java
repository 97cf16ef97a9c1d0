package com.baidu.netdisk.service;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.baidu.netdisk.io.model.filesystem.QueryRestTaskListResponse;

/**
 * Requests about offline downloads (rest tasks) run by {@link FileSystemService}, and the
 * reading of their answers: each answer arrives at the caller's ResultReceiver with code 1 (done)
 * or 2 (failed), its data in a Bundle.
 */
public final class FileMetaService {

    /** Set in a failure's data when the request could not reach the server. */
    public static final String EXTRA_NETWORK_ERROR = "com.baidu.netdisk.ERROR_NETWORK";

    /** The server's error number in a failure's data. */
    public static final String EXTRA_ERROR = "com.baidu.netdisk.EXTRA_ERROR";

    /** The id of the rest task a cancel was for. */
    public static final String EXTRA_REST_TASK_ID = "com.baidu.netdisk.EXTRA_REST_TASK_ID";

    /** The task information of a query of rest tasks. */
    public static final String EXTRA_QUERY_REST_TASK_INFO_RESPONSE =
            "com.baidu.netdisk.EXTRA_QUERY_REST_TASK_INFO_RESPONSE";

    /** How many of the latest rest tasks a refresh lists. */
    private static final int LIST_LIMIT = 100;

    /** Status filter of the listing: every status. */
    private static final int ALL_STATUS = 0xFF;

    private FileMetaService() {
    }

    /**
     * Lists the latest offline download tasks of the signed-in account (newest first), which
     * refreshes their progress; the answer goes to receiver, which may be null.
     */
    public static void start(Context context, ResultReceiver receiver) {
        FileSystemServiceHelper.listRestTasks(context, receiver, LIST_LIMIT, 0, ALL_STATUS);
    }

    /**
     * @return whether a failure's data says the network could not be reached
     */
    public static boolean isNetworkError(Bundle resultData) {
        return resultData != null && resultData.getBoolean(EXTRA_NETWORK_ERROR, false);
    }

    /**
     * @return the server's error number of a failure, or 0
     */
    public static int getErrorCode(Bundle resultData) {
        return resultData == null ? 0 : resultData.getInt(EXTRA_ERROR, 0);
    }

    /**
     * @return the id of the rest task a cancel answer is for, or null
     */
    public static String getTaskId(Bundle resultData) {
        return resultData == null ? null : resultData.getString(EXTRA_REST_TASK_ID);
    }

    /**
     * @return the task information of a query answer, or null
     */
    public static QueryRestTaskListResponse getQueryRestTaskListResponse(Bundle resultData) {
        if (resultData == null) {
            return null;
        }
        resultData.setClassLoader(QueryRestTaskListResponse.class.getClassLoader());
        return resultData.getParcelable(EXTRA_QUERY_REST_TASK_INFO_RESPONSE);
    }
}
