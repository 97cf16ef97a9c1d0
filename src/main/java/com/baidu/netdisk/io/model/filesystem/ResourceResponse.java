/*
 * Holds one page of recommended resources; list stays null when the answer has no list.
 */
package com.baidu.netdisk.io.model.filesystem;

import java.util.List;

/**
 * One page of recommended resources.
 */
public class ResourceResponse extends Response {

    public List<ResourceInfo> list;

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'list':" + list + "}";
    }
}
