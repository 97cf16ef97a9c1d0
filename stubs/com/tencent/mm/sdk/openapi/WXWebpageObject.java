/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: a web page
 * link as the payload of a share. */
package com.tencent.mm.sdk.openapi;

/**
 * A web page share: the page's url.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }

    @Override
    public int type() {
        return TYPE_URL;
    }

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0;
    }
}
