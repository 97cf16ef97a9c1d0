package com.baidu.netdisk.io.model.filesystem;

/**
 * Answer of the download link query: dlink is the link the file can be fetched from.
 */
public class GetDlinkResponse extends Response {

    public String dlink;

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'dlink':" + dlink + "}";
    }
}
