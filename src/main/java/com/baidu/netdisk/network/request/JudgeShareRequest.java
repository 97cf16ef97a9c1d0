/*
 * Configures a POST to "share/judgeshare" under API id 15, with no extra parameters.
 */
package com.baidu.netdisk.network.request;

public class JudgeShareRequest extends BaseRequest {

    @Override
    protected void configure() {
        setApiId(15);
        setPath("share/judgeshare");
        setHttpMethod("POST");
    }

}
