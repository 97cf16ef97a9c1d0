/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: the message
 * (title, description, thumbnail and media object) that a share carries. */
package com.tencent.mm.sdk.openapi;

/**
 * The content of a share to WeChat.
 */
public final class WXMediaMessage {

    /**
     * The payload of a message: a web page, an image and so on.
     */
    public interface IMediaObject {

        int TYPE_IMAGE = 2;

        int TYPE_URL = 5;

        int type();

        boolean checkArgs();
    }

    public int sdkVer;

    public String title;

    public String description;

    public byte[] thumbData;

    public IMediaObject mediaObject;

    public WXMediaMessage() {
        this(null);
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * The message needs a media object that is complete itself.
     */
    public boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs();
    }
}
