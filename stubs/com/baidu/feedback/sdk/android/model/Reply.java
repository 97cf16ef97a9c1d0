/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * one answer of customer service to a feedback the user sent. */
package com.baidu.feedback.sdk.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply: the message id, the user's question and the answer. {@link #readMsgIds} holds the ids
 * read in this session, so they are not listed again.
 */
public class Reply {

    /** Name shown as the author of replies (set from UserParam). */
    public static String FB_CUSTOMER_MANAGER_NAME = "";

    /** Ids of replies read in this session. */
    public static final List<Integer> readMsgIds = new ArrayList<Integer>();

    private int msg_id;
    private String question;
    private String reply;

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
