/*
 * Delivers a saved login to the OAuth listener. run() packs the token, user name, user id and
 * BDUSS into a bundle and calls listener.onComplete on whichever thread runs it; TokenSaveRunnable
 * posts it to the dialog handler's thread. Unlike PcsAccountManager.makeBundle, this bundle
 * carries no expires_in.
 */
package com.baidu.pcs;

import android.os.Bundle;

import com.baidu.netdisk.util.NetdiskLog;

class LoginNotifyRunnable implements Runnable {
    final TokenSaveRunnable owner;
    final String token;
    final String username;
    final String userId;
    final String bduss;

    LoginNotifyRunnable(TokenSaveRunnable tokenSaveRunnable, String accessToken, String userName, String userID, String budds) {
        owner = tokenSaveRunnable;
        token = accessToken;
        username = userName;
        userId = userID;
        bduss = budds;
    }

    @Override
    public void run() {
        NetdiskLog.verbose("BaiduPCSAccountUpdatedService", "showNetDiskLoginDiaNetDiskLog run");
        Bundle tmp = new Bundle();
        tmp.putString("access_token", token);
        tmp.putString("username", username);
        tmp.putString("userid", userId);
        tmp.putString("BDUSS", bduss);
        owner.dialogCallback.listener.onComplete(tmp);
    }
}
