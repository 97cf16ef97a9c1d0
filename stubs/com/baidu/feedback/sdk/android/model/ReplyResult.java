/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the answer to a getReply request. */
package com.baidu.feedback.sdk.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread replies of the user (by uid or temporary mark). They are added to the shared
 * {@link #replies} list, which the feedback screen shows.
 */
public class ReplyResult extends SummitResult {

    /** Unread replies received so far in this process. */
    public static final List<Reply> replies = new ArrayList<Reply>();

    private String uid;
    private int count;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** Number of replies the server holds for the user. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The shared list new replies are appended to. */
    public List<Reply> getReplies() {
        return replies;
    }
}
