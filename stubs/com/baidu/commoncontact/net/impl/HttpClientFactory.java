/* Stand-in for the Baidu contact cloud SDK's network layer (com.baidu.commoncontact.net.impl),
 * which can't be had here: makes the Apache HttpClient that HttpClientHttpProcessor sends with. */
package com.baidu.commoncontact.net.impl;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A new client per request, with a 30 s connect and a 60 s read timeout. It is the parameter
 * based client, as HttpClientHttpProcessor sets its cookie policy through getParams().
 */
public class HttpClientFactory {

    private static final int CONNECT_TIMEOUT = 30 * 1000;

    private static final int SOCKET_TIMEOUT = 60 * 1000;

    @SuppressWarnings("deprecation")
    public static HttpClient makeHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        return new DefaultHttpClient(params);
    }
}
