package com.baidu.netdisk.io.model.filesystem;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of the answers of the offline download ("rest") service, which reports errors as
 * error_code/error_msg instead of errno. error_code 0 (or absent) means success.
 */
public class RestResponse {

    @SerializedName("error_code")
    public int errorCode;

    @SerializedName("error_msg")
    public String errorMsg;

    @SerializedName("request_id")
    public long requestId;

    @Override
    public String toString() {
        return "{'error_code':" + errorCode + ", 'error_msg':" + errorMsg + ", 'request_id':" + requestId + "}";
    }
}
