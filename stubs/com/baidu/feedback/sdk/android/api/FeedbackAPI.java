/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the calls the feedback screen makes to the feedback server. */
package com.baidu.feedback.sdk.android.api;

import android.content.Context;

import com.baidu.feedback.sdk.android.model.Content;
import com.baidu.feedback.sdk.android.model.ProducUserParam;
import com.baidu.feedback.sdk.android.model.Result;
import com.baidu.feedback.sdk.android.model.SummitResult;
import com.baidu.feedback.sdk.android.network.HttpReqFeedback;
import com.baidu.feedback.sdk.android.network.HttpService;
import com.baidu.feedback.sdk.android.network.ReqParam;
import com.baidu.feedback.sdk.android.util.FeBaUtils;
import com.baidu.feedback.sdk.android.util.ReplyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocking calls (run them off the main thread), each an HTTP POST to the feedback server. They
 * never return null: errno 0 is success, -1 means the server could not be reached.
 */
public final class FeedbackAPI {

    private static final FeedbackAPI INSTANCE = new FeedbackAPI();

    private FeedbackAPI() {
    }

    public static FeedbackAPI getInstance() {
        return INSTANCE;
    }

    /** Sends one feedback, as the user of param (or by the stored temporary mark without uid). */
    public SummitResult submitFeedback(Context context, Content content, ProducUserParam param) {
        ReqParam req = new ReqParam("submit", param.getProductName());
        req.setUid(param.getUid());
        req.setTmpMark(FeBaUtils.getTmp_mark(context));
        req.setProducUserParam(param);
        req.setContent(content);
        return toSummitResult(HttpService.getInstance().request("submit", new HttpReqFeedback(context, req)));
    }

    /** Asks the server for a temporary mark; the answer's mark is stored (FeBaUtils). */
    public SummitResult getMark(Context context, String productName) {
        ReqParam req = new ReqParam("getMark", productName);
        return toSummitResult(HttpService.getInstance().request("getMark", new HttpReqFeedback(context, req)));
    }

    /**
     * Tells the server that the replies msgIds were read, together with ids whose report failed
     * before; those are forgotten once the server has them.
     */
    public SummitResult submitSuccess(Context context, String productName, List<Integer> msgIds) {
        List<Integer> ids = new ArrayList<Integer>(ReplyManager.getReadReply(context));
        for (Integer id : msgIds) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        ReqParam req = new ReqParam("submitSuccess", productName);
        req.setTmpMark(FeBaUtils.getTmp_mark(context));
        req.setMsgIds(ids);
        SummitResult result = toSummitResult(
                HttpService.getInstance().request("submitSuccess", new HttpReqFeedback(context, req)));
        if (result.getErrnoCode() == 0) {
            ReplyManager.clearReadReply(context);
        }
        return result;
    }

    private static SummitResult toSummitResult(Result result) {
        if (result instanceof SummitResult) {
            return (SummitResult) result;
        }
        SummitResult summit = new SummitResult();
        if (result == null) {
            summit.setErrnoCode(-1);
        } else {
            summit.setSuccess(result.isSuccess());
            summit.setErrnoCode(result.getErrnoCode());
            summit.setAction(result.getAction());
            summit.setProduct(result.getProduct());
            summit.setFrom(result.getFrom());
        }
        return summit;
    }
}
