/*
 * Configures a POST to "create" with a=commit and a bare norename flag, under API id 42.
 */
package com.baidu.netdisk.network.request;

/**
 * 用于创建文件
 * 
 */
public class CreateFileRequest extends BaseRequest {
    @Override
    protected void configure() {
        setApiId(42);
        setPath("create");
        setHttpMethod("POST");
        addQueryParam("a", "commit");
        addFlagParam("norename");
    }

}
