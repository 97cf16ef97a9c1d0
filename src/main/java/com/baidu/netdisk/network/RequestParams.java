/*
 * Plain holder; parseProperty fills only property and leaves path and size at their defaults.
 */
package com.baidu.netdisk.network;

public class RequestParams {

    public String path = "";
    public long property = 0;
    public long size = 0;
}
