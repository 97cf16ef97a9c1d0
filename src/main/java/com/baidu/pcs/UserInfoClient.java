/*
 * Calls the OpenAPI passport endpoints with an access token. getUserInfo reads the user id and
 * name, logout expires the session, and registerBduss starts a RegisterRunnable whose raw reply
 * isRegisterSuccess judges. Both HTTP calls send the token as a GET query built by buildParams and
 * go through executeRequest's retry loop. They turn parse and I/O errors into an empty or default
 * result instead of throwing.
 */
package com.baidu.pcs;

import android.os.Handler;
import android.text.TextUtils;

import com.baidu.netdisk.util.NetdiskLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoClient extends PcsHttpBase {

    public static String USERNAME_KEY = "username";
    public static String USERID_KEY = "userid";
    /**
     * Message.what codes read by ToastHandler; RegisterRunnable sends SUCCESS_CODE.
     */
    public static int SUCCESS_CODE = 0;
    public static int REGISTERED_BEFORE_CODE = 1;


    private String EXPIRE_SESSION_URL = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";
    private String USER_INFO_URL = "https://openapi.baidu.com/rest/2.0/passport/users/getinfo";
    private String COUPON_URL = "https://pcs.baidu.com/rest/2.0/pcs/coupon";

    private String FORMAT_KEY = "format";
    private String JSON_VALUE = "json";
    private String RESULT_KEY = "result";

    private String REGISTER_VALUE = "register";
    private String TYPE_KEY = "type";
    private String IMEI_KEY = "imei";
    private String SN_KEY = "sn";
    private String ENC_KEY = "enc";
    private String MODEL_KEY = "model";

    private int MAX_RETRIES = 8;
    private int RETRY_DELAY_MS = 1000;

    public UserInfoClient(String accessToken) {
        super(accessToken);
    }

    /**
     * An empty token, a failed request or an unreadable body yields an empty map. A readable reply
     * that lacks a field yields "-" for it; for example, {"userid":"5"} gives userid 5 and
     * username -.
     */
    public Map<String, String> getUserInfo() {
        Map<String, String> map = new HashMap<String, String>();

        if (!TextUtils.isEmpty(accessToken)) {
            HttpResult res = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", accessToken));
            // The URL becomes USER_INFO_URL?access_token=<token>, with the token URL-encoded by
            // buildParams.
            String url = USER_INFO_URL + "?"
                    + buildParams(params);
            HttpGet getMethod = new HttpGet(url);

            res = executeRequest(getMethod);
            if (res != null && res.response != null) {
                HttpResponse response = res.response;
                try {
                    String json = EntityUtils.toString(response.getEntity());
                    JSONObject object = new JSONObject(json);
                    String userId = object.has(USERID_KEY) ? object
                            .getString(USERID_KEY) : "-";
                    map.put(USERID_KEY, userId);

                    String userName = object.has(USERNAME_KEY) ? object
                            .getString(USERNAME_KEY) : "-";
                    map.put(USERNAME_KEY, userName);
                } catch (ParseException e) {
                    NetdiskLog.warn("BaiduOAuthUtility",
                            "getUserInfo", e);
                } catch (IOException e) {
                    NetdiskLog.warn("BaiduOAuthUtility",
                            "getUserInfo", e);
                } catch (JSONException e) {
                    NetdiskLog.warn("BaiduOAuthUtility",
                            "getUserInfo", e);
                }
            }
        }
        return map;
    }

    /**
     * errorCode 0 means success, and an empty token counts as already logged out. A reply result
     * of 1 maps to 0 and any other value maps to -1. A reply without result is read by parseError,
     * and a failed request or unreadable body keeps the default -1.
     */
    public ApiResult logout() {
        NetdiskLog.info("BaiduOAuthUtility", "logout");
        ApiResult result = new ApiResult();
        if (!TextUtils.isEmpty(this.accessToken)) {
            HttpResult res = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", accessToken));
            params.add(new BasicNameValuePair(FORMAT_KEY, JSON_VALUE));
            String url = EXPIRE_SESSION_URL + "?" + buildParams(params);
            HttpGet getMethod = new HttpGet(url);
            res = executeRequest(getMethod);

            if (res != null && res.response != null) {
                HttpResponse response = res.response;
                try {
                    String json = EntityUtils.toString(response.getEntity());
                    JSONObject object = new JSONObject(json);
                    if (object.has(RESULT_KEY)) {
                        int value = object.getInt(RESULT_KEY);
                        result.errorCode = (1 == value ? 0 : -1);
                    } else {
                        result = parseError(object);
                    }
                } catch (ParseException e) {
                    NetdiskLog.warn("BaiduOAuthUtility",
                            "NetDiskLogout: ", e);
                } catch (IOException e) {
                    NetdiskLog.warn("BaiduOAuthUtility",
                            "NetDiskLogout: ", e);
                } catch (JSONException e) {
                    NetdiskLog.warn("BaiduOAuthUtility",
                            "NetDiskLogout: ", e);
                }
            }
        } else {
            result.errorCode = 0;
        }
        NetdiskLog.verbose("BaiduOAuthUtility", "logout:" + result.errorCode);
        return result;
    }

    /**
     * Returns at once; the registration runs on its own thread and reports only through handler.
     */
    public void registerBduss(Handler handler, String bduss) {
        Runnable r = new RegisterRunnable(this, bduss, handler);
        new Thread(r).start();
    }

    /**
     * Success needs realsucceed 1, written with or without one space after the colon, and neither
     * error_code nor error_msg anywhere in the text. So {"realsucceed":1} passes, while
     * {"realsucceed":0} and {"realsucceed":1,"error_msg":"x"} fail. A null string throws, which
     * RegisterRunnable's catch absorbs.
     */
    boolean isRegisterSuccess(String resultStr) {
        if (resultStr.contains("error_code") ||
                resultStr.contains("error_msg") ||
                !(resultStr.contains("realsucceed\":1") ||
                        resultStr.contains("realsucceed\": 1"))) {

            return false;
        } else {
            return true;
        }

    }
}
