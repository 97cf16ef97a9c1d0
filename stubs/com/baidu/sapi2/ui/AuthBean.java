/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the record of a
 * sign-in through another platform (Sina, Renren, QQ) as the passport reports it. */
package com.baidu.sapi2.ui;

import java.io.Serializable;

/**
 * Who signed in through a third-party platform: the passport account and session it was bound to,
 * and the platform account's details.
 */
public class AuthBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0 when the callback page reported no error. */
    public int errorCode = 0;
    public String errorDescription = null;

    public String passportUname = null;
    public String bduid = null;
    public String bduss = null;
    public String phoenixToken = null;
    public String stoken = null;

    /** Platform: "1" Renren, "2" Sina, "15" QQ. */
    public String osType = null;
    public String osSex = null;
    public String osHeadurl = null;
    public String osUsername = null;
    /** 1 when the platform account was already bound to a passport account. */
    public int isBinded = 0;
    public String accountType = null;
    public String firstLogin = null;

    /**
     * Describes the record without its session tokens.
     */
    @Override
    public String toString() {
        return "AuthBean{errorCode=" + errorCode + ", errorDescription=" + errorDescription
                + ", passportUname=" + passportUname + ", bduid=" + bduid
                + ", bduss=" + (bduss == null ? "null" : "***")
                + ", osType=" + osType + ", osUsername=" + osUsername + ", osSex=" + osSex
                + ", isBinded=" + isBinded + ", accountType=" + accountType
                + ", firstLogin=" + firstLogin + "}";
    }
}
