package com.baidu.netdisk.io.model.filesystem;

/**
 * Answer of the directory property query: property is the directory's property flag word.
 */
public class DirectoryPropertyResponse extends Response {

    public int property;
}
