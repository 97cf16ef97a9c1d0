/*
 * Submit-success result that adds the message ids parsed from a response's msg_ids array.
 */
package com.baidu.feedback.sdk.android.model;

import java.util.List;

public class SubSucResult extends SummitResult {

    private List<Integer> msg_ids;

    public List<Integer> getMsg_ids() {
        return msg_ids;
    }

    public void setMsg_ids(List<Integer> msg_ids) {
        this.msg_ids = msg_ids;
    }

}
