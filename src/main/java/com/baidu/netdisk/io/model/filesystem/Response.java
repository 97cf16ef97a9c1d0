package com.baidu.netdisk.io.model.filesystem;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of the answers of the netdisk API, read by Gson: errno 0 means success, any other
 * value is an error code of the server (see NetdiskErrorCode). action carries the request code
 * of the local request the answer belongs to (for example the network check of NetWorkVerifier,
 * whose errno is the HTTP status).
 */
public class Response {

    public int errno;

    @SerializedName("request_id")
    public long requestId;

    /** Request code of the caller; not part of the server's answer. */
    public transient int action;

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'request_id':" + requestId + "}";
    }
}
