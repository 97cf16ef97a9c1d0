/* Stand-in for the Baidu PCS SSO sign-in SDK (com.baidu.pcs), which can't be had here: the
 * listener through which the app hears about sign-in, sign-out and changes of the shared account. */
package com.baidu.pcs;

import android.os.Bundle;

/**
 * Told how a sign-in or sign-out ended and when the shared SSO account changes. Account bundles
 * carry access_token, userid, username, BDUSS and (for account changes) expires_in.
 */
public interface BaiduPCSSSOInterface {

    /** The shared account was replaced by another valid one. */
    void onAuthChanged(Bundle bundle);

    /** The shared account went away. */
    void onLogout();

    void onLoginCancel();

    void onLoginException();

    void onLoginComplete(Bundle bundle);

    /** @param success whether the session was ended */
    void onLogoutComplete(boolean success);
}
