/*
 * Holds the tool box apps. list starts empty, so an answer without a list field still gives an
 * empty list rather than null.
 */
package com.baidu.netdisk.io.model.filesystem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tool box app list.
 */
public class StrengthenAppListResponse extends Response {

    public List<StrengthenAppInfo> list = new ArrayList<StrengthenAppInfo>();

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'list':" + list + "}";
    }
}
