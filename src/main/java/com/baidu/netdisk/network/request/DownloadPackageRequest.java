/*
 * Configures a POST to "downloadpackage" under API id 13, with no extra parameters.
 */
package com.baidu.netdisk.network.request;

/**
 * 文件夹下载
 * 
 */
public class DownloadPackageRequest extends BaseRequest {

    @Override
    protected void configure() {
        setApiId(13);
        setPath("downloadpackage");
        setHttpMethod("POST");
    }
}
