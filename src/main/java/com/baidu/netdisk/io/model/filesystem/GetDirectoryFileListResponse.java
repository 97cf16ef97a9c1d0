package com.baidu.netdisk.io.model.filesystem;

import java.util.Arrays;

/**
 * One page of a directory listing, and also the answer of a search: list holds the files.
 */
public class GetDirectoryFileListResponse extends Response {

    public File[] list = new File[0];

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'list':" + Arrays.toString(list) + "}";
    }
}
