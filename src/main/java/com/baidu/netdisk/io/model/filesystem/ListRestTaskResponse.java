package com.baidu.netdisk.io.model.filesystem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the account's offline download tasks: task_info holds the tasks of the page and
 * total the number of tasks on the server.
 */
public class ListRestTaskResponse extends RestResponse {

    @SerializedName("task_info")
    public List<RestTaskInfo> taskInfo;

    public int total;

    @Override
    public String toString() {
        return "{'error_code':" + errorCode + ", 'total':" + total + ", 'task_info':" + taskInfo + "}";
    }
}
