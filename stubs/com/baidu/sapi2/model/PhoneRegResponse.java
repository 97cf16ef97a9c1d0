/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the session a
 * phone registration hands back. */
package com.baidu.sapi2.model;

/**
 * Answer to a phone registration: the new account's id and its first session.
 */
public class PhoneRegResponse {
    public String mBduss = null;
    public String mPtoken = null;
    public String mStoken = null;
    public String mUid = null;
}
