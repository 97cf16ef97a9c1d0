/* Stand-in for the HTTPS client factory of the Baidu device-security SDK
 * (com.baidu.devicesecurity.https), which can't be had here: the clients it makes answer the
 * passport REST calls (https://openapi.baidu.com/rest/2.0/passport/...: users/getinfo and
 * auth/expireSession) from the in-memory stand-in passport (com.baidu.sapi2.LocalPassport), as the
 * real passport these calls would reach can't be had either; every other request goes out through
 * a plain Apache DefaultHttpClient. */
package com.baidu.devicesecurity.https;

import com.baidu.sapi2.LocalPassport;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * Makes the HTTP clients of the PCS sign-in calls.
 */
public class HttpClientFactory {

    private static final int CONNECT_TIMEOUT = 30 * 1000;

    private static final int SOCKET_TIMEOUT = 60 * 1000;

    private HttpClientFactory() {
    }

    /**
     * @return a new client with a 30 s connect and a 60 s read timeout
     */
    public static HttpClient makeHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        return new PassportHttpClient(params);
    }

    /**
     * Answers the passport REST calls itself and hands every other request to a
     * DefaultHttpClient with the same parameters.
     */
    static final class PassportHttpClient implements HttpClient {

        private static final String PASSPORT_HOST = "openapi.baidu.com";

        private static final String PASSPORT_PATH = "/rest/2.0/passport/";

        /** Openapi error: the access token is not a live one. */
        private static final int ERROR_TOKEN_INVALID = 110;

        /** Openapi error: no such method. */
        private static final int ERROR_UNSUPPORTED_METHOD = 3;

        private final HttpParams params;

        private DefaultHttpClient network = null;

        PassportHttpClient(HttpParams params) {
            this.params = params;
        }

        @Override
        public HttpParams getParams() {
            return params;
        }

        @Override
        public ClientConnectionManager getConnectionManager() {
            return network().getConnectionManager();
        }

        @Override
        public HttpResponse execute(HttpUriRequest request) throws IOException {
            return execute(request, (HttpContext) null);
        }

        @Override
        public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
            URI uri = request.getURI();
            // Passport requests go nowhere near a network here: they are answered in process,
            // whereas a real HttpClient sends every request to its target host, so no connection
            // is opened and connect or read timeouts never apply to them.
            if (isPassport(uri)) {
                return answer(uri);
            }
            return network().execute(request, context);
        }

        @Override
        public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException {
            return execute(target, request, (HttpContext) null);
        }

        @Override
        public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context)
                throws IOException {
            URI uri = toUri(target, request);
            if (isPassport(uri)) {
                return answer(uri);
            }
            return network().execute(target, request, context);
        }

        @Override
        public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler)
                throws IOException {
            // Unlike Apache's AbstractHttpClient, which consumes the response entity once the
            // handler returns or throws, this passes the response straight to the handler and
            // leaves the entity unconsumed; the same holds for the three overloads below.
            return handler.handleResponse(execute(request));
        }

        @Override
        public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler,
                HttpContext context) throws IOException {
            return handler.handleResponse(execute(request, context));
        }

        @Override
        public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler)
                throws IOException {
            return handler.handleResponse(execute(target, request));
        }

        @Override
        public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler,
                HttpContext context) throws IOException {
            return handler.handleResponse(execute(target, request, context));
        }

        private synchronized DefaultHttpClient network() {
            if (network == null) {
                network = new DefaultHttpClient(params);
            }
            return network;
        }

        private static URI toUri(HttpHost target, HttpRequest request) throws ClientProtocolException {
            try {
                URI uri = new URI(request.getRequestLine().getUri());
                if (uri.getHost() == null && target != null) {
                    uri = new URI(target.toURI() + request.getRequestLine().getUri());
                }
                return uri;
            } catch (URISyntaxException e) {
                throw new ClientProtocolException(e);
            }
        }

        private static boolean isPassport(URI uri) {
            return uri != null && PASSPORT_HOST.equalsIgnoreCase(uri.getHost()) && uri.getPath() != null
                    && uri.getPath().startsWith(PASSPORT_PATH);
        }

        /**
         * users/getinfo gives userid and username of the access token; auth/expireSession ends it
         * with result 1. A dead token gives error_code 110.
         */
        private static HttpResponse answer(URI uri) throws IOException {
            // Only the part of the path after the passport prefix and the access_token query
            // parameter are read. The HTTP method, headers and body are ignored, so a token sent
            // in a POST body is not seen and counts as a dead token.
            String method = uri.getPath().substring(PASSPORT_PATH.length());
            String accessToken = queryParameter(uri.getRawQuery(), "access_token");
            LocalPassport passport = LocalPassport.getInstance();
            JSONObject json = new JSONObject();
            int status = 200;
            try {
                if ("users/getinfo".equals(method)) {
                    String[] owner = passport.tokenOwner(accessToken);
                    if (owner != null) {
                        json.put("userid", owner[0]);
                        json.put("username", owner[1]);
                    } else {
                        status = 401;
                        error(json, ERROR_TOKEN_INVALID, "Access token invalid or no longer valid");
                    }
                } else if ("auth/expireSession".equals(method)) {
                    if (passport.expireToken(accessToken)) {
                        json.put("result", 1);
                    } else {
                        status = 401;
                        error(json, ERROR_TOKEN_INVALID, "Access token invalid or no longer valid");
                    }
                } else {
                    status = 400;
                    error(json, ERROR_UNSUPPORTED_METHOD, "Unsupported openapi method");
                }
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
                    status == 200 ? "OK" : "Error");
            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            entity.setContentType("application/json; charset=UTF-8");
            response.setEntity(entity);
            return response;
        }

        private static void error(JSONObject json, int code, String message) throws JSONException {
            json.put("error_code", code);
            json.put("error_msg", message);
        }

        private static String queryParameter(String rawQuery, String name) {
            if (rawQuery == null) {
                return null;
            }
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq >= 0 ? pair.substring(0, eq) : pair;
                if (name.equals(key)) {
                    try {
                        return URLDecoder.decode(eq >= 0 ? pair.substring(eq + 1) : "", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        return pair.substring(eq + 1);
                    }
                }
            }
            return null;
        }
    }
}
