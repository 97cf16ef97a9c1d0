package com.baidu.netdisk.io.model.filesystem;

/**
 * Version number of a recommended resource list; a higher one means the list changed.
 */
public class ResourceVersionResponse extends Response {

    public long version;

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'version':" + version + "}";
    }
}
