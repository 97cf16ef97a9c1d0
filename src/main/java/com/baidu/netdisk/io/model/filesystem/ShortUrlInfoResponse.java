package com.baidu.netdisk.io.model.filesystem;

import java.util.List;

/**
 * One page of the files behind a share short url, with the share id and the sharer's uk.
 */
public class ShortUrlInfoResponse extends Response {

    public String shareid;

    public String uk;

    public List<File> list;

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'shareid':" + shareid + ", 'uk':" + uk + ", 'list':" + list + "}";
    }
}
