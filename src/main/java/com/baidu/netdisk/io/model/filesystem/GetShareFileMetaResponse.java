package com.baidu.netdisk.io.model.filesystem;

/**
 * Answer of the meta query for one file of someone's share.
 */
public class GetShareFileMetaResponse extends Response {

    public File info;

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'info':" + info + "}";
    }
}
