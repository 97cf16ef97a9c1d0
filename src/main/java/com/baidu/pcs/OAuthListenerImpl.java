/*
 * Receives the OAuth result started by BaiduPCSSSOHelper.login and relays it to the caller's
 * interface. On success it first writes the access token into the helper's static field so that a
 * later logout can send it. On error it also shows a short toast.
 */
package com.baidu.pcs;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.netdisk.util.NetdiskLog;

final class OAuthListenerImpl implements BaiduPCSClient.OAuthListener{
	final BaiduPCSSSOInterface ssoInterface;
	final Context context;
	OAuthListenerImpl(Context context, BaiduPCSSSOInterface ssoInterface) {
		this.context = context;
		this.ssoInterface = ssoInterface;
	}
	@Override
	public void onError(String error) {
		Toast.makeText(context, "登陆失败，请检查网络", Toast.LENGTH_SHORT)
				.show();
		ssoInterface.onLoginException();
		NetdiskLog.error("BaiduPCSSSO", "onLoginException" + error);
	
	}

	@Override
	public void onComplete(Bundle response) {
		// Written before onLoginComplete runs, so a logout made from that callback already uses
		// the new token.
		BaiduPCSSSOHelper.accessToken = response.getString("access_token");
		ssoInterface.onLoginComplete(response);
		NetdiskLog.info("BaiduPCSSSO", "onComplete");
	
	}

	@Override
	public void onCancel() {
		ssoInterface.onLoginCancel();
		NetdiskLog.info("BaiduPCSSSO", "onCancel");
	
	}

}
