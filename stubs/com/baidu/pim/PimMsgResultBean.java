/* Stand-in for the Baidu SMS cloud SDK (com.baidu.pim), which can't be had here: the
 * counts of one message backup or restore. */
package com.baidu.pim;

/**
 * How many SMS and MMS went through or failed.
 */
public class PimMsgResultBean {

    int smsSuc;

    int smsFail;

    int mmsSuc;

    int mmsFail;

    public int getTotalSmsSucCount() {
        return smsSuc;
    }

    public int getTotalSmsFailCount() {
        return smsFail;
    }

    public int getTotalMmsSucCount() {
        return mmsSuc;
    }

    public int getTotalMmsFailCount() {
        return mmsFail;
    }
}
