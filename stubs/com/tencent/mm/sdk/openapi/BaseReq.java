/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: the base of
 * the requests an app hands to WeChat. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * A request to WeChat, identified by its transaction string.
 */
public abstract class BaseReq {

    public String transaction;

    /**
     * The request kind (the SDK's ConstantsAPI command type).
     */
    public abstract int getType();

    /**
     * Writes the transaction into the bundle a request travels in.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }

    /**
     * Reads the transaction back from the bundle a request came in.
     */
    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
    }

    /**
     * A request can be sent once it has what WeChat needs.
     */
    public boolean checkArgs() {
        return true;
    }
}
