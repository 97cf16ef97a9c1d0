/*
 * Variant of the transfer routing that ends at the login screen instead, using request code 2 in
 * every branch.
 */
package com.baidu.netdisk.ui;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.netdisk.util.NetdiskLog;

class LoginRouteTask extends TransferRouteTask {
    protected LoginRouteTask(Navigate navigate) {
        super(navigate);
    }

    @Override
    protected void routeToTarget(String result) {
        Navigate navigate = navigateRef.get();
        if(navigate != null){
            // The intent's data URI wins over the asset text; empty text opens plain login,
            // otherwise the text is parsed as a URI and passed along.
            if (null != dataUri) {
                LoginRegisterActivity.startActivityForResultFromWap(navigate, 2, dataUri);
            } else if (TextUtils.isEmpty(result)) {
                LoginRegisterActivity.startActivityForResult(navigate, 2);
            } else {
                NetdiskLog.debug("Navigate", "parse:" + result);
                Uri uri = Uri.parse(result);
                LoginRegisterActivity.startActivityForResultFromWap(navigate, 2, uri);
            }
        }
    }
}
