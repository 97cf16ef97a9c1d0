/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: the account the find-me service runs for. */
package com.baidu.devicesecurity.util;

/**
 * Holds the one account find-me works for: its user name, BDUSS and access token, and whether it
 * is logged in. Values live in memory for the life of the process.
 */
public final class AccountUtil {

    private static final AccountUtil CURRENT = new AccountUtil();

    private String userName;
    private String bduss;
    private String accessToken;
    private boolean userIsLogin;

    private AccountUtil() {
    }

    public static AccountUtil getCurrentAccount() {
        return CURRENT;
    }

    public synchronized String getUserName() {
        return userName;
    }

    public synchronized void setUserName(String name) {
        userName = name;
    }

    public synchronized String getBduss() {
        return bduss;
    }

    public synchronized void setBduss(String value) {
        bduss = value;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized boolean isUserLogin() {
        return userIsLogin;
    }

    public synchronized void setUserisLogin(boolean login) {
        userIsLogin = login;
    }

    /** The session is no longer valid: drops the credentials but keeps the user name. */
    public synchronized void invalidUser() {
        bduss = null;
        accessToken = null;
        userIsLogin = false;
    }

    /** The account is gone: drops everything. */
    public synchronized void invalidUserAccount() {
        invalidUser();
        userName = null;
    }
}
