/*
 * Holds one signed-in account's token, BDUSS, user name, user id and expiry as public strings, and
 * compares two accounts field by field.
 */
package com.baidu.pcs;

import com.baidu.netdisk.util.NetdiskLog;

public class PcsAccount {
    public String accessToken = null;
    public String bduss = null;
    public String username = null;
    public String userId = null;
    public String expiresIn = null;

    /**
     * Returns false when the argument is null or when any of this account's token, BDUSS, user
     * name or expiry is null. An empty account therefore never matches, not even another empty
     * one. Otherwise all five fields must be equal.
     */
    public boolean isSameAccount(final PcsAccount info) {
        boolean isEquals = false;
        if (info != null && accessToken != null && bduss != null && username != null && expiresIn != null) {
            isEquals = (accessToken.equals(info.accessToken)
                    && bduss.equals(info.bduss)
                    && username.equals(info.username)
                    && expiresIn.equals(info.expiresIn) && userId.equals(info.userId));
        }
        NetdiskLog.verbose("BaiduPCSAccount", "equals: " + isEquals);
        return isEquals;
    }
}
