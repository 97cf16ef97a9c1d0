package com.baidu.netdisk.io.model.filesystem;

import java.util.Arrays;

/**
 * Answer of the video meta query: one {@link VideoFileMetas} per path asked for, in order.
 */
public class GetFileMetasResponse extends Response {

    public VideoFileMetas[] info;

    @Override
    public String toString() {
        return "{'errno':" + errno + (info == null ? "" : ", 'info':" + Arrays.toString(info)) + "}";
    }
}
