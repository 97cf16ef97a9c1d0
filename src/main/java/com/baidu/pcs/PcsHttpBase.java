/*
 * Holds the access token and provides helpers that UserInfoClient uses to build a query string,
 * execute a GET with retries and map a JSON error body to an ApiResult. executeRequest catches I/O
 * and protocol errors. Failure comes back as a null response with the last error message instead
 * of an exception.
 */
package com.baidu.pcs;

import com.baidu.devicesecurity.https.HttpClientFactory;
import com.baidu.netdisk.util.NetdiskLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PcsHttpBase {

    protected String accessToken = null;

    public PcsHttpBase(String token) {
        this.accessToken = token;
    }

    /**
     * Tries up to MAX_RETRIES = 6 times. After each failed try it sleeps retries * 1000 ms, that
     * is 1, 2, 3, 4, 5 and then 6 seconds, including after the last try. Six failures therefore
     * block the caller for about 21 seconds of sleep alone.
     */
    protected HttpResult executeRequest(HttpRequestBase httpMethod) {
        HttpResult httpResult = new HttpResult();
        if (null != httpMethod) {
            HttpClient httpClient = HttpClientFactory.makeHttpClient();
            HttpClientParams.setCookiePolicy(httpClient.getParams(),
                    CookiePolicy.BROWSER_COMPATIBILITY);
            HttpResponse httpResponse = null;
            if (httpClient != null) {
                int retries = 0;
                int sleepTime = 0;
                final int MAX_RETRIES = 6;

                while (httpResponse == null && retries < MAX_RETRIES) {
                    // errorMessage keeps only the latest failure and is not cleared by a later
                    // success.
                    try {
                        httpResponse = httpClient.execute(httpMethod);
                    }
                    catch (NullPointerException npe) {
                        httpResult.errorMessage = npe.getMessage();
                    }
                    catch (ClientProtocolException clientError) {
                        httpResult.errorMessage = clientError.getMessage();
                    }
                    catch (IOException ioException) {
                        httpResult.errorMessage = ioException.getMessage();
                    }

                    if (httpResponse == null) {
                        try {
                            sleepTime = (++retries) * 1000;
                            //The more times retries, the longer time sleep
                            Thread.sleep(sleepTime);
                        }
                        catch (InterruptedException interruptedException) {
                            // An interrupt records its message, keeps the interrupt flag and stops retrying.
                            httpResult.errorMessage = interruptedException.getMessage();
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                // Null when every try failed or when the wait was interrupted.
                httpResult.response = httpResponse;
            }
        }
        return httpResult;
    }

    /**
     * Encodes the pairs as UTF-8 form data; for example, the pair (access_token, "a b") becomes
     * access_token=a+b, and several pairs are joined with &. Returns null for a null or empty list
     * or when encoding fails.
     */
    protected String buildParams(List<NameValuePair> params) {
        String paramsStr = null;

        if (params != null && params.size() > 0) {
            try {
                String charset = "utf8";
                paramsStr = EntityUtils.toString(new UrlEncodedFormEntity(params,
                        charset));
            }
            catch (UnsupportedEncodingException e) {
                NetdiskLog.warn("BaiduPCSActionBase", "buildParams: ", e);
            }
            catch (ParseException e) {
                NetdiskLog.warn("BaiduPCSActionBase", "buildParams: ", e);
            }
            catch (IOException e) {
                NetdiskLog.warn("BaiduPCSActionBase", "buildParams: ", e);
            }
        }

        return paramsStr;
    }

    /**
     * errorCode starts at -1, so a null body leaves it at -1. A body without error_code sets 0 for
     * success. A body with error_code copies that code and, if present, error_msg. A JSONException
     * keeps whatever code was already set and records the exception's message.
     */
    protected ApiResult parseError(JSONObject json) {
        ApiResult result = new ApiResult();
        if (null != json) {
            try {
                if (json.has("error_code")) {
                    result.errorCode = json.getInt("error_code");
                    if (json.has("error_msg")) {
                        result.errorMessage = json.getString("error_msg");
                    }
                }
                else {
                    result.errorCode = 0;
                }
            }
            catch (JSONException e) {
                result.errorMessage = e.getMessage();
            }
        }
        return result;
    }

}
