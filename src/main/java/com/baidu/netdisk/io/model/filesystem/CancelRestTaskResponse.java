package com.baidu.netdisk.io.model.filesystem;

/**
 * Answer to cancelling an offline download task; only the common error fields are sent.
 */
public class CancelRestTaskResponse extends RestResponse {
}
