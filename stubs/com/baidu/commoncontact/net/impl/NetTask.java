/* Stand-in for the Baidu contact cloud SDK's network layer (com.baidu.commoncontact.net.impl),
 * which can't be had here: one request as HttpClientHttpProcessor sends it. */
package com.baidu.commoncontact.net.impl;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * A request: subclasses give the url and may add headers and a body in init(), which the
 * processor calls right before sending. The reply is read whole and kept as text; cancel() may be
 * called from any thread.
 */
public abstract class NetTask {

    public enum HTTPType {
        HTTPTypeGet, HTTPTypePost
    }

    private final ArrayList<BasicHeader> headers = new ArrayList<BasicHeader>();

    private volatile boolean canceled;

    /**
     * Builds the request; called once, before the url, headers and body are read.
     */
    public void init() {
    }

    public abstract String getFullRequestURL();

    public HTTPType getHttpType() {
        return HTTPType.HTTPTypePost;
    }

    /**
     * Never null; an empty list sends no extra header.
     */
    public ArrayList<BasicHeader> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    /**
     * The POST body, or null for none.
     */
    public HttpEntity getBodyEntity() {
        return null;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    /**
     * Returns null, so the processor reads the whole reply and hands it to
     * {@link #parseNetTask(byte[])}.
     */
    public NetTaskResponse parseNetTask(InputStream inputStream) {
        return null;
    }

    /**
     * Keeps the reply as UTF-8 text with error code 0; a missing reply gives 39305.
     */
    public NetTaskResponse parseNetTask(byte[] data) {
        if (data == null) {
            return new NetTaskResponse(39305);
        }
        NetTaskResponse response = new NetTaskResponse(0);
        try {
            response.setBody(new String(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            response.setBody(new String(data));
        }
        return response;
    }
}
