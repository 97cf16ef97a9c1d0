package com.baidu.netdisk.io.model.filesystem;

/**
 * Answer of creating a share: its id, the link to hand out, and premis, true when the share is a
 * private (password) one.
 */
public class ShareResponse extends Response {

    public long shareid;

    public String link;

    public boolean premis;

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'shareid':" + shareid + ", 'link':" + link + ", 'premis':" + premis + "}";
    }
}
