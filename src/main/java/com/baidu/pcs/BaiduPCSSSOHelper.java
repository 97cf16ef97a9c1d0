/*
 * Static entry points for Baidu PCS single sign-on. login starts OAuth with a listener that stores
 * the returned access token in the shared static field below, and logout later sends that token
 * through a new client and reports whether the error code was 0. startSsoAccountService registers
 * a listener that forwards account changes to the caller.
 */
package com.baidu.pcs;

import android.content.Context;

import com.baidu.netdisk.util.NetdiskLog;

public class BaiduPCSSSOHelper {
	/**
	 * 登陆成功后获取到的AccessToken，登出时使用
	 */
	static String accessToken = "";
	public static void startSsoAccountService(Context context, BaiduPCSSSOInterface ssoInterface) {
		NetdiskLog.info("BaiduPCSSSO", "startSSOAccontService");
		BaiduPCSClient.startSSOService(context, new SsoAccountListenerImpl(ssoInterface));
	}

	public static void login(Context context, BaiduPCSSSOInterface ssoInterface) {
		try {
			BaiduPCSClient mPCSClient = new BaiduPCSClient();
			NetdiskLog.info("BaiduPCSSSO", "login");
			mPCSClient.startOAuth(context, "YOUR_BAIDU_PCS_API_KEY", 
					new OAuthListenerImpl(context, ssoInterface));
		} catch (Exception e) {
			NetdiskLog.warn("BaiduPCSSSO", "login", e);
		}
	}

	public static void logout(BaiduPCSSSOInterface ssoInterface) {
		BaiduPCSClient mPCSClient = new BaiduPCSClient();
		mPCSClient.setAccessToken(accessToken);
		ApiResult result = mPCSClient.logout();
		NetdiskLog.verbose("BaiduPCSSSO", "logout:" + result.errorCode + ", msg:" + result.errorMessage);

		// 通知登出结果，errorCode为0表示成功
		if (ssoInterface != null) {
			ssoInterface.onLogoutComplete(result.errorCode == 0);
		}
		NetdiskLog.info("BaiduPCSSSO", "logout: ");
	}
}
