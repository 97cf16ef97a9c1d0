/*
 * Adapts SSO account events to the caller's interface: a completed event forwards its bundle as an
 * auth change, and a cancel event is reported as a logout.
 */
package com.baidu.pcs;

import android.os.Bundle;

import com.baidu.netdisk.util.NetdiskLog;

final class SsoAccountListenerImpl implements BaiduPCSClient.SSOAccountListener {
	final BaiduPCSSSOInterface ssoInterface;
	SsoAccountListenerImpl (BaiduPCSSSOInterface ssoInterface) {
		this.ssoInterface = ssoInterface;
	}
	@Override
	public void onComplete(Bundle response) {
		ssoInterface.onAuthChanged(response);
		NetdiskLog.info("BaiduPCSSSO", "oauthChanged");
		
	}

	@Override
	public void onCancel() {
		ssoInterface.onLogout();
		NetdiskLog.info("BaiduPCSSSO", "logout");
		
	}

}
