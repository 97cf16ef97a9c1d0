/* Stand-in for the Baidu SMS cloud SDK (com.baidu.pim), which can't be had here: the
 * end report of one message backup or restore. */
package com.baidu.pim;

/**
 * Status 0 for a run that finished (or was cancelled), 39304 when the server could not be
 * reached, else the server's error code; the counts say how far it got.
 */
public class PimMessageEndBean extends PimEndBean {

    private final int statusCode;

    private final String statusMessage;

    private final PimMsgResultBean resultBean;

    public PimMessageEndBean(int statusCode, String statusMessage, PimMsgResultBean resultBean) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resultBean = resultBean;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public PimMsgResultBean getResultBean() {
        return resultBean;
    }
}
