/*
 * Describes one server API call as data: an HTTP method, a path, headers, and three parameter
 * lists, which buildUrl turns into the final URL. The constructor first fills the query list with
 * the common client parameters, then calls configure. A subclass therefore finds those parameters
 * already present when it sets its id, path, method and extra parameters. POST parameters stay out
 * of the URL and are read back through getPostParams. Flag parameters are written as bare names in
 * the query string. The base URL is shared by every request.
 */
package com.baidu.netdisk.network.request;

import android.os.Build;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.account.AccountUtils.AuthType;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.Base64Encoder;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.SettingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseRequest {
    public int apiId;
    /**
     * Assigned only in the static initializer, so every request of every subclass uses the same
     * base for as long as the class is loaded.
     */
    private static String baseUrl;
    private String path;
    /**
     * Starts as GET; each subclass shown here switches it to POST in configure.
     */
    private String httpMethod = "GET"; // POST or GET
    private String pathPrefix = "";
    private boolean skipAuth = false;
    private int retryCount = 1;
    private Map<String, String> headers = new HashMap<String, String>();
    public List<NameValuePair> postParams = new ArrayList<NameValuePair>();
    public List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    /**
     * Entries carry a null value and are rendered as bare names, for example "norename" with no
     * "=".
     */
    public List<NameValuePair> flagParams = new ArrayList<NameValuePair>();// 一些标识参数，如：flag,
                                                                           // no_check,
                                                                           // always
    private Map<String, String> extraHeaders = null;
    private Map<String, String> formFields = null;
    private List<String> pathSegments = null;
    private List<String> ignoredParams = null;
    private List<String> multipartFiles = null;
    private String requestBody = null;
    /**
     * When this is non-empty, buildUrl uses it in place of baseUrl plus path; it starts empty.
     */
    private String fullUrl = "";

    static {
        baseUrl = ApiUrls.getPanApiUrl();
    }

    public BaseRequest() {
        addQueryParam("clienttype", "1");
        addQueryParam("devuid", AppConfig.accountName);
        addQueryParam("channel", "android_" + Build.VERSION.RELEASE + "_" + Build.MODEL + "_bd-netdisk_"
                + AppConfig.versionCode);
        addQueryParam("version", AppConfig.appVersion);
        // The id comes from SettingUtils.generateRequestId and is Base64-encoded, once for each
        // request instance.
        addQueryParam("logid", Base64Encoder.encode(SettingUtils.generateRequestId()));
        // 账户类型为AccessToken时，给所有的Request都加入access_token
        if (AuthType.AccessToken == AccountUtils.authType) {
            addQueryParam("access_token", AccountUtils.getInstance().getBduss());
        }
        // configure runs from inside this constructor, before any subclass field initializer or
        // subclass constructor body has run. An override must not rely on subclass instance
        // fields.
        configure();
    }

    protected abstract void configure();

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public String buildUrl() {
        // The URL is built in order: the base and path, then the encoded query parameters, then
        // the bare flags, then the CUID parameter. For CreateFileRequest this gives base +
        // "create?clienttype=1&…&a=commit&norename", followed by the CUID part.
        StringBuffer url = new StringBuffer();
        if (!fullUrl.equalsIgnoreCase("")) {
            url.append(fullUrl);
        } else {
            url.append(baseUrl);
            url.append(path);
        }
        if (queryParams.size() > 0) {
            // Names and values are percent-encoded as UTF-8 and joined with "&", in the order they
            // were added.
            String queryString = URLEncodedUtils.format(queryParams, "UTF-8");
            //请求不带 "?" 符
            if (url.indexOf("?") == -1) {
                url.append("?");
            } else {
                // A fullUrl that already holds a query string is extended with "&" rather than
                // given a second "?".
                url.append("&");
            }
            url.append(queryString);

        }

        // 部分请求需要带一些类似于
        // flag=xxx&always&no_check
        // 这样的查询参数，此处需要特殊处理
        if (flagParams.size() > 0) {
            // Encoding turns any "=" inside a name into %3D, so the replace only strips separators
            // that sit next to null values.
            String flagString = URLEncodedUtils.format(flagParams, "UTF-8").replace("=", "");
            if (queryParams.size() == 0 || url.indexOf("?") == -1) {
                url.append("?");
            } else {
                url.append("&");
            }
            url.append(flagString);
        }

        // Appended exactly as ApiUrls returns it; no "?" or "&" is added here.
        url.append(ApiUrls.getCuidParam());

        // The access_token value is masked before logging, so the token never reaches the debug
        // log.
        NetdiskLog.debug("Request", "get url = " + url.toString().replaceAll("access_token=[^&]*", "access_token=***"));

        return url.toString();
    }

    public void addPostParam(String key, String value) {
        postParams.add(new BasicNameValuePair(key, value));
    }

    public List<NameValuePair> getPostParams() {
        return postParams;
    }

    // 添加类似于 "no_check" => null 的查询参数
    public void addFlagParam(String key) {
        // The null value is what makes the key render alone once the buildUrl step has run.
        flagParams.add(new BasicNameValuePair(key, null));
    }

    public void addQueryParam(String key, String value) {
        queryParams.add(new BasicNameValuePair(key, value));
    }

    /**
     * The file name travels as a POST parameter, not in the URL.
     */
    public void setFileName(String fileName) {
        addPostParam("filename", fileName);
    }
}
