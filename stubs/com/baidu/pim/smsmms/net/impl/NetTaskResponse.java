/* Stand-in for the Baidu SMS cloud SDK's network layer (com.baidu.pim.smsmms.net.impl),
 * which can't be had here: the outcome of one NetTask. */
package com.baidu.pim.smsmms.net.impl;

/**
 * Error code 0 means a reply was read; HttpClientHttpProcessor uses 39303 for a cancelled
 * request, 39304 for a request that failed to go through and 39305 for no reply. The body is the
 * reply text as the task parsed it.
 */
public class NetTaskResponse {

    private int errorCode;

    private String errorMsg;

    private int httpCode;

    private String reasonPhrase;

    private String body;

    public NetTaskResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public void setReasonPhrase(String reasonPhrase) {
        this.reasonPhrase = reasonPhrase;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
