/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here. No WeChat
 * client can be reached from this build, so the handle made here answers as the SDK does when WeChat is
 * not installed: registration and every send fail, the supported API level is 0. Requests and responses
 * are still checked and kept (the last one of each), so callers and tests can see what was sent. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the {@link IWXAPI} handle for an app id.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new UninstalledClientApi(appId);
    }

    /**
     * The handle when no WeChat client is installed.
     */
    public static final class UninstalledClientApi implements IWXAPI {

        private String appId;

        private String registeredAppId;

        private BaseReq lastReq;

        private BaseResp lastResp;

        UninstalledClientApi(String appId) {
            this.appId = appId;
        }

        public String getAppId() {
            return appId;
        }

        /**
         * The app id of the last registration attempt.
         */
        public String getRegisteredAppId() {
            return registeredAppId;
        }

        /**
         * The last request the app tried to send.
         */
        public BaseReq getLastReq() {
            return lastReq;
        }

        /**
         * The last response the app tried to send.
         */
        public BaseResp getLastResp() {
            return lastResp;
        }

        @Override
        public boolean registerApp(String id) {
            registeredAppId = id;
            if (appId == null) {
                appId = id;
            }
            return false;
        }

        @Override
        public void unregisterApp() {
            registeredAppId = null;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean openWXApp() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs()) {
                return false;
            }
            lastReq = req;
            return false;
        }

        @Override
        public boolean sendResp(BaseResp resp) {
            if (resp == null || !resp.checkArgs()) {
                return false;
            }
            lastResp = resp;
            return false;
        }
    }
}
