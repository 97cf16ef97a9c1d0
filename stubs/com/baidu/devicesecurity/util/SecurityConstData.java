/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: the reason codes passed between the account, binding and notify handlers. */
package com.baidu.devicesecurity.util;

/**
 * Reason codes of account changes and their outcomes, as sent to
 * DsMainReceiver.IHandleAccount and DsMainReceiver.IAccountNotify.
 */
public final class SecurityConstData {

    private SecurityConstData() {
    }

    /** The account must be bound to the find-me service (login). */
    public static final int ACCOUNT_CHANGE_REASON_LOGIN = 1;
    /** The account was bound. */
    public static final int ACCOUNT_CHANGE_REASON_LOGIN_SUCCESS = 2;
    /** The account was unbound after a logout. */
    public static final int ACCOUNT_CHANGE_REASON_LOUGOUT_SUCCESS = 3;
    /** Find-me is to be switched off and the account unbound. */
    public static final int ACCOUNT_CHANGE_REASON_UNBINDSERVICE = 4;
    /** Find-me was switched off. */
    public static final int ACCOUNT_CHANGE_REASON_CLOSEFUNCTION_SUCCESS = 5;
    /** Switching find-me off failed. */
    public static final int ACCOUNT_CHANGE_REASON_CLOSEFUNCTION_FALSE = 6;
    /** The password check before a logout passed. */
    public static final int ACCOUNT_CHANGE_REASON_LOGOUT_VERIFY_SUCCESS = 7;
    /** The password check before a logout failed. */
    public static final int ACCOUNT_CHENGE_REASON_LOGOUT_VERIFY_FALSE = 8;
}
