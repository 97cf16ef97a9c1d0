/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the base of a request to the feedback server (commons-httpclient POST). */
package com.baidu.feedback.sdk.android.network;

import android.content.Context;

import com.baidu.feedback.sdk.android.model.Result;
import com.baidu.feedback.sdk.android.model.SummitResult;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

import java.io.InputStream;

/**
 * A request: subclasses send it in runReq and read the answer in processResponse. execute never
 * throws and never returns null: a failure (no answer, bad status, unreadable answer, cancel)
 * comes back as a result with errno -1.
 */
public abstract class HttpReq {

    protected Context mContext;
    protected ReqParam mParam;
    protected String mUrl;
    protected HttpClient httpClient;
    protected volatile PostMethod postMethod;
    private volatile boolean cancelled;

    /** Sends the request; null when the server did not answer with status 200. */
    protected abstract Result runReq() throws Exception;

    /** Turns the answer body into a result. */
    protected abstract Result processResponse(InputStream inputStream) throws Exception;

    public Result execute() {
        Result result;
        try {
            result = runReq();
        } catch (Exception e) {
            result = null;
        } finally {
            PostMethod method = postMethod;
            if (method != null) {
                method.releaseConnection();
            }
        }
        if (result == null || cancelled) {
            return failedResult(Integer.valueOf(-1));
        }
        return result;
    }

    /** Stops a request in flight; its execute then returns errno -1. */
    public void cancel() {
        cancelled = true;
        PostMethod method = postMethod;
        if (method != null) {
            method.abort();
        }
    }

    /** A failed result with the given errno. */
    protected Result failedResult(Integer errno) {
        SummitResult result = new SummitResult();
        result.setSuccess(false);
        result.setErrnoCode(errno == null ? -1 : errno.intValue());
        return result;
    }
}
