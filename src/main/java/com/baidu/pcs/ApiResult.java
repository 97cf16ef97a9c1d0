package com.baidu.pcs;

/**
 * The return value of a PCS API call
 */
public class ApiResult {
    /**
     * Defaults to -1, so a result never filled from a reply reads as a failure. 0 means success.
     */
    public int errorCode = -1;
    public String errorMessage = null;
}
