package com.baidu.netdisk.testsupport;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.sapi2.LocalPassport;
import com.baidu.sapi2.ui.AuthBean;

/**
 * Signs a user in the way the app keeps a finished sign-in: a session from the passport stand-in,
 * handed to AccountUtils.updateFromAuthBean.
 */
public final class TestAccounts {

    private TestAccounts() {
    }

    /** @return the session token (bduss) the server stand-in knows the user by */
    public static String signIn(String userName) {
        LocalPassport.Grant grant = LocalPassport.getInstance().grantToken(userName, "secret");
        if (grant.code != LocalPassport.OK) {
            throw new IllegalArgumentException("passport refused " + userName + ": " + grant.code);
        }
        AuthBean bean = new AuthBean();
        bean.passportUname = userName;
        bean.bduid = grant.uid;
        bean.bduss = grant.bduss;
        AccountUtils.getInstance().updateFromAuthBean(bean);
        return grant.bduss;
    }
}
