/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the session a
 * sign-in hands back. */
package com.baidu.sapi2.model;

/**
 * Answer to a sign-in: the session tokens and who signed in, or the verify code string when the
 * passport asks for one.
 */
public class LoginResponse {
    public boolean mNeedVerifyCode = false;
    public String mVcodeStr = null;
    public String mUsername = null;
    public String mUid = null;
    public String mEmail = null;
    /** 1 when the password used is a weak one, else 0. */
    public int mWeakPass = 0;
    public String mBduss = null;
    public String mPtoken = null;
    public String mStoken = null;
    public String mAuth = null;
}
