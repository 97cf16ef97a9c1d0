package com.baidu.netdisk.backup.albumbackup.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the md5 list of already backed-up album files: the md5s of the page, the cursor to
 * send for the next page and whether one follows.
 */
public class BackupMD5Bean {

    public String cursor;

    public boolean hasMore;

    public List<String> md5List = new ArrayList<String>();

    @Override
    public String toString() {
        return "{'cursor':" + cursor + ", 'has_more':" + hasMore + ", 'list':" + md5List.size() + "}";
    }
}
