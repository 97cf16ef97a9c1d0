/*
 * Sends one feedback request to the CRM server and turns the reply into a typed Result. runReq
 * posts the parameter body as a single form field named query, with connection and read timeouts,
 * and hands a 200 response stream to processResponse. That method Base64-decodes the body into
 * JSON; a zero errno leads to parseResult, which reads the nested data text and picks one of five
 * parsers by its action, each starting from setResult. A non-200 status returns null, and a
 * nonzero errno yields whatever failedResult builds for that code.
 */
package com.baidu.feedback.sdk.android.network;

import android.content.Context;

import com.baidu.feedback.sdk.android.model.Category;
import com.baidu.feedback.sdk.android.model.CategoryResult;
import com.baidu.feedback.sdk.android.model.Reply;
import com.baidu.feedback.sdk.android.model.ReplyResult;
import com.baidu.feedback.sdk.android.model.Result;
import com.baidu.feedback.sdk.android.model.SubSucResult;
import com.baidu.feedback.sdk.android.model.SummitResult;
import com.baidu.feedback.sdk.android.model.TmpMarkResult;
import com.baidu.feedback.sdk.android.util.Base64Util;
import com.baidu.feedback.sdk.android.util.FeBaUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpReqFeedback extends HttpReq {

    /**
     * mContext is later used by parseGetMark to store the mark, and mParam by runReq and
     * parseGetReply.
     */
    public HttpReqFeedback(Context context, ReqParam param) {
        super();
        mContext = context;
        mParam = param;
        initHttpClient();
    }

    /**
     * Only sets the target URL; the HttpClient is built fresh on each runReq call.
     */
    private void initHttpClient() {
        mUrl = HttpConfig.CRM_SERVER_URI;
    }

    @Override
    protected Result runReq() throws Exception {

        Result result = null;

        NameValuePair[] nameValuePairs = null;

        // A new client and POST method per call, kept in inherited fields.
        httpClient = new HttpClient();

        postMethod = new PostMethod(mUrl);

        HttpConnectionManagerParams httpConnectionManagerParams = httpClient
                .getHttpConnectionManager().getParams();

        httpConnectionManagerParams
                .setConnectionTimeout(HttpConfig.FB_CONNECTION_TIMEOUT);

        httpConnectionManagerParams.
                setSoTimeout(HttpConfig.FB_READ_DATA_TIMEOUT);

        // The whole payload travels as one form field, so a body string B is sent as query=B.
        String bodyStr = mParam.getParamsBody();

        nameValuePairs =
                new NameValuePair[] {
                    new NameValuePair("query", bodyStr)
                };

        postMethod.setRequestBody(nameValuePairs);

        // Blocks until the server answers; I/O failures propagate out of runReq as exceptions.
        int returnCode = httpClient.executeMethod(postMethod);

        // Any other status, redirects included, gives null rather than a failure Result, so
        // callers must handle null.
        if (returnCode != 200) {
            return result;
        }
        InputStream inputStream = postMethod.getResponseBodyAsStream();
        result = processResponse(inputStream);

        return result;
    }

    @Override
    public com.baidu.feedback.sdk.android.model.Result processResponse(
            InputStream inputStream) throws Exception {
        Result result = null;
        // A null stream also yields null.
        if (inputStream != null) {
            String resString = FeBaUtils.inputStream2String(inputStream);

            // The decoded bytes become text in the platform default charset.
            String decodeData = new String(Base64Util.decode(resString));

            JSONObject jsonObject = new JSONObject(decodeData);

            // getInt throws JSONException when errno is missing, so every reply must carry it.
            int errno = jsonObject.getInt("errno");

            if (errno == 0) {
                result = parseResult(jsonObject);
            } else {
                result = failedResult(Integer.valueOf(errno));
            }
        }
        return result;
    }

    private Result parseResult(JSONObject jsonObject) throws JSONException {
        Result result = null;
        // data holds JSON as a string, so it is parsed a second time and its action chooses the
        // parser.
        Object object = jsonObject.getString("data");
        jsonObject = new JSONObject((String) object);
        String action = jsonObject.getString("action");

        // An action matching none of the five names returns null.
        if ("submit".equals(action)) {
            result = parseSummit(jsonObject);
        }
        else if ("getMark".equals(action)) {
            result = parseGetMark(jsonObject);
        }
        else if ("getCategory".equals(action)) {
            result = parseGetGategory(jsonObject);
        }
        else if ("getReply".equals(action)) {
            result = parseGetReply(jsonObject);
        }
        else if ("submitSuccess".equals(action)) {
            result = parseSubSuc(jsonObject);
        }
        return result;
    }

    private Result parseSummit(JSONObject jsonObject) throws JSONException {
        Result result = new SummitResult();
        setResult(result, jsonObject);
        ((SummitResult) result).setIsLogin(jsonObject.getInt("is_login"));
        return result;
    }

    private Result parseGetMark(JSONObject jsonObject) throws JSONException {
        Result result = new TmpMarkResult();
        setResult(result, jsonObject);
        ((TmpMarkResult) result).setIsLogin(jsonObject.getInt("is_login"));
        String tmp_mark = jsonObject.getString("tmp_mark");
        ((TmpMarkResult) result).setTmp_mark(tmp_mark);
        // Parsing has a side effect here: the server-issued mark is stored through FeBaUtils with
        // the request context.
        FeBaUtils.saveTmp_mark(mContext, tmp_mark);
        return result;
    }

    private Result parseGetGategory(JSONObject jsonObject) throws JSONException {
        Result result = new CategoryResult();
        setResult(result, jsonObject);
        // The cast throws ClassCastException if category_info is not an array; an empty array
        // gives an empty list.
        JSONArray jsonArray = (JSONArray) jsonObject.get("category_info");
        ArrayList<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject info = (JSONObject) jsonArray.get(i);
            Category category = new Category();
            // category_id is read as a string, and name and prompt must be present in every
            // element.
            category.setCategory_id(info.getString("category_id"));
            category.setCategoryName(info.getString("name"));
            category.setCategoryDes(info.getString("prompt"));
            categories.add(category);
        }
        ((CategoryResult) result).setCategories(categories);
        return result;
    }

    private Result parseGetReply(JSONObject jsonObject) throws JSONException {
        Result result = new ReplyResult();
        setResult(result, jsonObject);
        ((ReplyResult) result).setIsLogin(jsonObject.getInt("is_login"));
        // The request's uid decides which identity is read back: uid when the request carried one,
        // otherwise tmp_mark.
        if (mParam.getUid() != null) {
            ((ReplyResult) result).setUid(jsonObject.getString("uid"));
        }
        else {
            ((ReplyResult) result).setTmp_mark(jsonObject
                    .getString("tmp_mark"));
        }
        // reply_info is another JSON text nested as a string, parsed separately for count and
        // reply_content.
        String reply_info = jsonObject.getString("reply_info");
        jsonObject = new JSONObject(reply_info);
        ((ReplyResult) result).setCount(jsonObject.getInt("count"));
        JSONArray jsonArray = (JSONArray) jsonObject.get("reply_content");
        List<Reply> replies = ((ReplyResult) result).getReplies();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject info = (JSONObject) jsonArray.get(i);
            // An entry is skipped when its msg_id is in the shared Reply.readMsgIds or already in
            // the list; ids 5, 5, 7 with 7 read yield one reply with id 5.
            if (!Reply.readMsgIds.contains(info.getInt("msg_id"))) {
                boolean listed = false;
                // Scans the whole list without stopping early, one full pass per response entry.
                for (int j = 0; j < replies.size(); j++) {
                    if (replies.get(j).getMsg_id() == info.getInt("msg_id")) {
                        listed = true;
                    }
                }
                if (!listed) {
                    Reply reply = new Reply();
                    reply.setMsg_id(info.getInt("msg_id"));
                    reply.setQuestion(info.getString("content"));
                    reply.setReply(info.getString("reply"));
                    replies.add(reply);
                }
            }
        }
        return result;
    }

    private Result parseSubSuc(JSONObject jsonObject) throws JSONException {
        Result result = new SubSucResult();
        setResult(result, jsonObject);
        JSONArray jsonArray = (JSONArray) jsonObject.get("msg_ids");
        List<Integer> msg_ids = new ArrayList<Integer>();
        // Ids keep response order, and duplicates are kept.
        for (int i = 0; i < jsonArray.length(); i++) {
            msg_ids.add(jsonArray.getInt(i));
        }
        ((SubSucResult) result).setMsg_ids(msg_ids);
        return result;
    }

    /**
     * Shared by all five parsers: marks success with errno 0 and copies from, product and action,
     * each of which must be present or JSONException is thrown.
     */
    private void setResult(Result result, JSONObject jsonObject)
            throws JSONException {
        result.setSuccess(true);
        result.setErrnoCode(0);
        result.setFrom(jsonObject.getString("from"));
        result.setProduct(jsonObject.getString("product"));
        result.setAction(jsonObject.getString("action"));
    }
}
