/*
 * Turns an OAuth result bundle into a stored account on a worker thread. It fetches the user name
 * and id for the token, caches and persists a PcsAccount, and starts BDUSS registration. It then
 * posts LoginNotifyRunnable to the dialog's handler. An empty token ends the run without any
 * callback.
 */
package com.baidu.pcs;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.netdisk.util.NetdiskLog;

import java.util.Map;

class TokenSaveRunnable implements Runnable {
    final OAuthDialogCallback dialogCallback;
    final Bundle bundle;

    TokenSaveRunnable(OAuthDialogCallback callback, Bundle tmpBundle) {
        dialogCallback = callback;
        bundle = tmpBundle;
    }

    @Override
    public void run() {
        String accessToken = bundle.getString("access_token");
        if (!TextUtils.isEmpty(accessToken)) {
            NetdiskLog.info("BaiduPCSAccountUpdatedService", "token is null");
            UserInfoClient client = new UserInfoClient(accessToken);
            // Blocks on the network. If the request fails the map is empty and the name and id are
            // null, which isAccountValid later rejects because userId is empty.
            Map<String, String> map = client.getUserInfo();
            String userName = map.get(UserInfoClient.USERNAME_KEY);
            String userID = map.get(UserInfoClient.USERID_KEY);

            PcsAccount pcsAccount = new PcsAccount();
            pcsAccount.accessToken = accessToken;
            pcsAccount.username = userName;
            pcsAccount.userId = userID;
            pcsAccount.expiresIn = bundle.getString("expires_in");

            String budds = bundle.getString("BDUSS");
            pcsAccount.bduss = budds;

            if (!TextUtils.isEmpty(budds)) {
                client.registerBduss(dialogCallback.manager.handler, budds);
            }

            PcsAccount lastAccount = dialogCallback.manager.account;
            dialogCallback.manager.account = pcsAccount;

            boolean addResult = AccountContentResolverHelper
                    .addAccount(dialogCallback.context, pcsAccount);

            // The new account is rolled back only when the provider exists and the insert failed;
            // with no provider it stays as an in-memory account.
            if (!addResult
                    && AccountContentResolverHelper
                    .isProviderAvailable(dialogCallback.context)) {
                dialogCallback.manager.account = lastAccount;
            }

            Runnable run = new LoginNotifyRunnable(this, accessToken, userName, userID, budds);

            // Posting through the handler with a 100 ms delay moves the listener call onto the
            // thread that opened the dialog.
            dialogCallback.handler.postDelayed(run, 100);
        }
    }
}
