/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: the base of
 * the responses an app sends back to WeChat. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * A response to a request WeChat made, matched to it by the transaction string.
 */
public abstract class BaseResp {

    public static final int ERR_OK = 0;

    public int errCode;

    public String errStr;

    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putInt("_wxapi_baseresp_errcode", errCode);
        bundle.putString("_wxapi_baseresp_errstr", errStr);
        bundle.putString("_wxapi_baseresp_transaction", transaction);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
        transaction = bundle.getString("_wxapi_baseresp_transaction");
    }

    public boolean checkArgs() {
        return true;
    }
}
