/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: WeChat asking
 * this app for a message, and the app's answer. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * WeChat asks the app for content to insert into a chat; the app answers with a message.
 */
public final class GetMessageFromWX {

    private GetMessageFromWX() {
    }

    /**
     * The request WeChat sent, read from the bundle of the launching intent.
     */
    public static class Req extends BaseReq {

        public String username;

        public String lang;

        public String country;

        public Req() {
        }

        public Req(Bundle bundle) {
            if (bundle != null) {
                fromBundle(bundle);
            }
        }

        @Override
        public int getType() {
            return 3;
        }
    }

    /**
     * The answer: the message for WeChat, under the transaction of its request.
     */
    public static class Resp extends BaseResp {

        public WXMediaMessage message;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public boolean checkArgs() {
            return message != null && message.checkArgs();
        }
    }
}
