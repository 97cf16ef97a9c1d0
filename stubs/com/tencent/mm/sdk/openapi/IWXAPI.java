/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: the handle
 * through which an app talks to the installed WeChat client. */
package com.tencent.mm.sdk.openapi;

/**
 * Talks to the WeChat client: registration, requests and responses, and what the client supports.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    void unregisterApp();

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /**
     * The API level of the installed client; 0 when there is none.
     */
    int getWXAppSupportAPI();

    boolean openWXApp();

    boolean sendReq(BaseReq req);

    boolean sendResp(BaseResp resp);
}
