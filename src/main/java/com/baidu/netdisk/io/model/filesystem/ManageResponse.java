package com.baidu.netdisk.io.model.filesystem;

import java.util.Arrays;

/**
 * Answer of a batch file operation (delete, move, rename, transfer): the overall errno and one
 * {@link InfoResponse} per path, in the order the paths were sent.
 */
public class ManageResponse extends Response {

    public InfoResponse[] info;

    @Override
    public String toString() {
        return "{'errno':" + errno + (info == null ? "" : ", 'info':" + Arrays.toString(info)) + "}";
    }
}
