package com.baidu.netdisk.io.model.filesystem;

import java.util.HashMap;

/**
 * Answer of the category summary: info maps the category id (as text) to its {@link CategoryInfo},
 * e.g. {"errno":0,"info":{"1":{"total":3,"size":1024}}}.
 */
public class CategoryInfoResponse extends Response {

    public HashMap<String, CategoryInfo> info;

    @Override
    public String toString() {
        return "{'errno':" + errno + ", 'info':" + info + "}";
    }
}
