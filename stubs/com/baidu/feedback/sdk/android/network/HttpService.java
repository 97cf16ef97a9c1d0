/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * runs requests and lets a running one be cancelled by its tag. */
package com.baidu.feedback.sdk.android.network;

import com.baidu.feedback.sdk.android.model.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs requests on the caller's thread, each under a tag ("submit", "getReply", ...), so that
 * {@link #cancelHttpReq} can stop the one running under that tag.
 */
public final class HttpService {

    private static final HttpService INSTANCE = new HttpService();

    private final Map<String, HttpReq> mRunning = new HashMap<String, HttpReq>();

    private HttpService() {
    }

    public static HttpService getInstance() {
        return INSTANCE;
    }

    /** Runs req (blocking) under tag and returns its result. */
    public Result request(String tag, HttpReq req) {
        synchronized (mRunning) {
            mRunning.put(tag, req);
        }
        try {
            return req.execute();
        } finally {
            synchronized (mRunning) {
                if (mRunning.get(tag) == req) {
                    mRunning.remove(tag);
                }
            }
        }
    }

    /** Cancels the request running under tag, if any. */
    public void cancelHttpReq(String tag) {
        HttpReq req;
        synchronized (mRunning) {
            req = mRunning.remove(tag);
        }
        if (req != null) {
            req.cancel();
        }
    }
}
