package com.baidu.netdisk.io.model.filesystem;

import java.util.Arrays;

/**
 * One page of the files of a category: info holds the files.
 */
public class GetCategoryFileListResponse extends Response {

    public File[] info = new File[0];

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'info':" + Arrays.toString(info) + "}";
    }
}
