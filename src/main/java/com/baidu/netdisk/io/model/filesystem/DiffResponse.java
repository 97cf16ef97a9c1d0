package com.baidu.netdisk.io.model.filesystem;

import java.util.LinkedHashMap;

/**
 * One page of the incremental file list. entries maps each changed path to its {@link File}
 * (isdelete set for removed ones); reset asks the client to drop its cache first; cursor is sent
 * back with the next request; has_more tells whether another page follows.
 */
public class DiffResponse extends Response {

    public LinkedHashMap<String, File> entries = new LinkedHashMap<String, File>();

    public boolean reset;

    public String cursor;

    public boolean has_more;

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'reset':" + reset + ", 'cursor':" + cursor + ", 'has_more':" + has_more
                + ", 'entries':" + (entries == null ? 0 : entries.size()) + "}";
    }
}
