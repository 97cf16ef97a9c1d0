/* Stand-in for the Baidu SMS cloud SDK (com.baidu.pim), which can't be had here: how
 * many messages the cloud keeps. */
package com.baidu.pim;

/**
 * Error code 0 with the count of messages in the cloud over all devices, or the error code.
 */
public class PimMsgCountBean {

    private final int errorCode;

    private final long webMsgCount;

    public PimMsgCountBean(int errorCode, long webMsgCount) {
        this.errorCode = errorCode;
        this.webMsgCount = webMsgCount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getWebMsgCount() {
        return webMsgCount;
    }
}
