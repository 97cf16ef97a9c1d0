/*
 * Sends one BaseRequest through a configured Apache HTTP client and returns the whole response
 * body as bytes. The constructor fixes the protocol version, charset, user agent, cookie policy,
 * timeouts and retries. execute then builds a GET or POST, copies the request's headers, runs it
 * and reads the body to the end. The request being built is kept in a field so abort can cancel
 * it. Each call overwrites that field, so one instance tracks one call at a time.
 */
package com.baidu.netdisk.network;

import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.network.request.BaseRequest;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 负责网络请求的最底层类,http client请求等
 *
 */
public class HttpTransport {

    DefaultHttpClient httpClient;

    HttpUriRequest request = null;

    public HttpTransport() {
        BasicHttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");

        // With Expect: 100-continue off, POST bodies go out with the headers instead of waiting
        // for the server's go-ahead.
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpProtocolParams.setUserAgent(params, NetDiskUtils.getUserAgent());

        // Set the timeout in milliseconds until a connection is established.
        // 设置http请求超时
        HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
        // Set the default socket timeout (SO_TIMEOUT) in
        // milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);

        httpClient = new DefaultHttpClient(params);
        HttpClientParams.setCookiePolicy(httpClient.getParams(),
                CookiePolicy.BROWSER_COMPATIBILITY);
        // Up to three retries on I/O failure; false means a request whose body was already sent is
        // not retried.
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));

    }

    public byte[] execute(final BaseRequest mRequest) throws IOException {

        // Only logs: a Cookie header present but empty still goes out as it is.
        if (mRequest != null
                && mRequest.getHeaders() != null
                && mRequest.getHeaders().containsKey("Cookie")
                && TextUtils.isEmpty(mRequest.getHeaders().get("Cookie"))) {
            NetdiskLog.error("token_debug", "bduss is null while use httpclient send request");
        }

        // Any method other than exactly "GET" is sent as a POST.
        if (mRequest.getHttpMethod().equals("GET")) {

            request = new HttpGet(mRequest.buildUrl());
        } else {

            request = new HttpPost(mRequest.buildUrl());
            // Form fields are URL-encoded in UTF-8; with no fields the POST is sent without a
            // body.
            if (mRequest.getPostParams() != null && mRequest.getPostParams().size() > 0) {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(mRequest.getPostParams(),
                        "utf-8");

                ((HttpPost) request).setEntity(entity);
                NetdiskLog.info("TransportHttpClient", "send post");
            }
        }

        // Applied after the method is chosen, so headers such as the Cookie added by NetworkTask
        // reach both GET and POST.
        for (Map.Entry<String, String> entry : mRequest.getHeaders().entrySet()) {

            request.setHeader(entry.getKey(), entry.getValue());
        }

        HttpEntity entity = null;
        try {
            if (TextUtils.isEmpty(AccountUtils.getInstance().getBduss())) {
                NetdiskLog.error("TransportHttpClient", "bduss is null while send request");
            }
            HttpResponse response = httpClient.execute(request);

            entity = response.getEntity();
            InputStream instream = entity.getContent();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // Read response into a buffered stream
            int readBytes = 0;
            byte[] sBuffer = new byte[1024];
            // Copies the body in 1024-byte chunks until the stream ends; the whole response is
            // held in memory before returning.
            while ((readBytes = instream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }

            return content.toByteArray();

        } finally {
            // Runs whether reading finished or threw, so the entity's stream is always consumed
            // and the connection released.
            if (entity != null) {
                entity.consumeContent();
            }
        }

    }

    /**
     * Cancels the most recently built request; before the first execute there is nothing to abort.
     */
    public void abort() {
        if (request != null) {
            request.abort();
        }
    }

}
