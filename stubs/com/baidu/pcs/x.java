/* Stand-in for com.baidu.pcs.x, the obfuscated sign-in entry of the Baidu PCS SSO SDK, which
 * can't be had here: b signs in and a signs out, through BaiduPCSSSOHelper. */
package com.baidu.pcs;

import android.content.Context;

/**
 * Short entry points of the SSO sign-in.
 */
public class x {

    private x() {
    }

    /** Signs out; the result goes to ssoInterface when it is not null. */
    public static void a(BaiduPCSSSOInterface ssoInterface) {
        BaiduPCSSSOHelper.logout(ssoInterface);
    }

    /** Signs in; the result goes to ssoInterface. */
    public static void b(Context context, BaiduPCSSSOInterface ssoInterface) {
        BaiduPCSSSOHelper.login(context, ssoInterface);
    }
}
