/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: the request
 * that shares a message to a WeChat chat or to the timeline. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Sharing a message from this app to WeChat.
 */
public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /**
     * The share request: the message and where it goes (0 a chat, 1 the timeline).
     */
    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;

        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;

        public int scene;

        public Req() {
        }

        public Req(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public boolean checkArgs() {
            return message != null && message.checkArgs();
        }
    }

    /**
     * WeChat's answer to a share request.
     */
    public static class Resp extends BaseResp {

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return 2;
        }
    }
}
