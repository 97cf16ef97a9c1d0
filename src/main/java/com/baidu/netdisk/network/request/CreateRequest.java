/*
 * Configures a POST to "create" with a=commit, under API id 4.
 */
package com.baidu.netdisk.network.request;

public class CreateRequest extends BaseRequest {
    @Override
    protected void configure() {
        setApiId(4);
        setPath("create");
        setHttpMethod("POST");
        addQueryParam("a", "commit");
    }

}
