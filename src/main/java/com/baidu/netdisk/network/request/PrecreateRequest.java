/*
 * Configures a POST to "precreate" under API id 34, with no extra parameters.
 */
package com.baidu.netdisk.network.request;

public class PrecreateRequest extends BaseRequest {

    @Override
    protected void configure() {
        setApiId(34);
        setPath("precreate");
        setHttpMethod("POST");
    }

}
