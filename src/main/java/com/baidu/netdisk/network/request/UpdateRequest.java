/*
 * Configures a POST to "update" under API id 24, with no extra parameters.
 */
package com.baidu.netdisk.network.request;

public class UpdateRequest extends BaseRequest {

    @Override
    protected void configure() {
        setApiId(24);
        setPath("update");
        setHttpMethod("POST");

    }
}
