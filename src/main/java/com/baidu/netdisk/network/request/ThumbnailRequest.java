/*
 * Configures a POST to "thumbnail" under API id 23, with no extra parameters.
 */
package com.baidu.netdisk.network.request;

public class ThumbnailRequest extends BaseRequest {

    @Override
    protected void configure() {
        setApiId(23);
        setPath("thumbnail");
        setHttpMethod("POST");
    }

}
