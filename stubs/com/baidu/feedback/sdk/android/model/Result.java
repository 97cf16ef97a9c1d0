/* Stand-in for the Baidu feedback SDK (com.baidu.feedback.sdk.android), which can't be had here:
 * the common part of every answer of the feedback server. */
package com.baidu.feedback.sdk.android.model;

/**
 * Outcome of one feedback request: success flag, server errno (0 is success, -1 means the server
 * could not be reached), and the action, product and origin the server echoes back.
 */
public class Result {
    private boolean success;
    private int errnoCode;
    private String from;
    private String product;
    private String action;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrnoCode() {
        return errnoCode;
    }

    public void setErrnoCode(int errnoCode) {
        this.errnoCode = errnoCode;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
