/* Stand-in for the Baidu passport SDK (com.baidu.sapi2), which can't be had here: the new session
 * handed back after a user name was filled in. */
package com.baidu.sapi2.model;

/**
 * Answer to filling in a user name: the session tokens, renewed for the named account.
 */
public class FillUnameResponse {
    public String mBduss = null;
    public String mPtoken = null;
    public String mStoken = null;
}
