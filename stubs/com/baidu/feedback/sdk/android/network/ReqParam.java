/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the data of one feedback request and its body as sent. */
package com.baidu.feedback.sdk.android.network;

import android.os.Build;

import com.baidu.feedback.sdk.android.model.Content;
import com.baidu.feedback.sdk.android.model.ProducUserParam;
import com.baidu.feedback.sdk.android.util.Base64Util;
import com.baidu.feedback.sdk.android.util.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * One request: its action ("submit", "getMark", "getCategory", "getReply", "submitSuccess"), the
 * product, who asks (uid, else the temporary mark) and what it carries. The body is the JSON of
 * these fields, UTF-8, in Base64.
 */
public class ReqParam {

    private final String action;
    private final String productName;
    private String uid;
    private String tmpMark;
    private ProducUserParam producUserParam;
    private Content content;
    private List<Integer> msgIds;

    public ReqParam(String action, String productName) {
        this.action = action;
        this.productName = productName;
    }

    public String getAction() {
        return action;
    }

    /** The user's id, null when the request goes by temporary mark. */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = (uid == null || uid.length() == 0) ? null : uid;
    }

    public void setTmpMark(String tmpMark) {
        this.tmpMark = tmpMark;
    }

    public void setProducUserParam(ProducUserParam param) {
        producUserParam = param;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public void setMsgIds(List<Integer> msgIds) {
        this.msgIds = msgIds;
    }

    /** The request body: Base64 of the JSON of this request. */
    public String getParamsBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("product", productName);
            json.put("from", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("device", Build.MODEL);
            if (uid != null) {
                json.put("uid", uid);
            } else if (tmpMark != null) {
                json.put("tmp_mark", tmpMark);
            }
            if (producUserParam != null) {
                json.put("username", producUserParam.getUserName());
                json.put("product_version", producUserParam.getProductVersion());
                json.put("build_version", producUserParam.getProductBuildVersion());
                json.put("update_date", producUserParam.getProductUpdateDate());
            }
            if (content != null) {
                json.put("category_id", content.getCategory_id());
                json.put("content", content.getCategory_content());
                json.put("contact", content.getContact());
            }
            if (msgIds != null) {
                json.put("msg_ids", new JSONArray(msgIds));
            }
            String location = Location.getInstance().getLocationString();
            if (location != null) {
                json.put("location", location);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        try {
            return Base64Util.encode(json.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
