/*
 * Callback that is given the Response object of an HTTP request.
 */
package com.baidu.netdisk.listener;

import com.baidu.netdisk.io.model.filesystem.Response;

/**
 * 监听http请求返回的结果
 */
public interface BaseHttpObserverListener {
    void onResponse(Response response);
}
