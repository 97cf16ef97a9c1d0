/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the answer to
 * a sign-out. */
package com.baidu.sapi2.model;

/**
 * Answer to a sign-out: which account and session were ended.
 */
public class LogoutResponse {
    public String mUid = null;
    public String mBduss = null;
    public String mUsername = null;
}
