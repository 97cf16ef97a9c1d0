package com.baidu.netdisk.network.request;

/**
 * Asks for the property word of a directory (type 15), given as the "filename" post param; the
 * answer's "property" is read into a RequestParams item.
 */
public class GetPropertyRequest extends BaseRequest {

    @Override
    protected void configure() {
        setApiId(15);
        setPath("getproperty");
        setHttpMethod("POST");
    }

}
