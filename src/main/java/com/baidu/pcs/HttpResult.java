package com.baidu.pcs;

import org.apache.http.HttpResponse;

/**
 * Used to store the value of httpResponse and errorMessage
 */
public class HttpResult {
    /**
     * Null when all attempts failed.
     */
    public HttpResponse response = null;
    public String errorMessage = null;

    /**
     * Only this package or subclasses create instances.
     */
    protected HttpResult() {
    }
}
