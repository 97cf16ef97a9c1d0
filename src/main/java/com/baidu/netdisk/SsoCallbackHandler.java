/*
 * Receives account callbacks from the SSO service started by NetDiskApplication. Only onLogout
 * acts: it logs out through NetDiskUtils with the static application instance and false. Every
 * other callback is empty.
 */
package com.baidu.netdisk;

import android.os.Bundle;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.pcs.BaiduPCSSSOInterface;

class SsoCallbackHandler implements BaiduPCSSSOInterface {
    final NetDiskApplication application;

    SsoCallbackHandler(NetDiskApplication application) {
        this.application = application;
    }

    @Override
    public void onAuthChanged(Bundle bundle) {

    }

    @Override
    public void onLoginCancel() {

    }

    @Override
    public void onLogout() {
        NetDiskUtils.logout(NetDiskApplication.getInstance(), false);
        NetdiskLog.debug("NetDiskApplication", "onLogout: ");
    }

    @Override
    public void onLoginException() {

    }

    @Override
    public void onLoginComplete(Bundle bundle) {

    }

    @Override
    public void onLogoutComplete(boolean b) {
    }
}
