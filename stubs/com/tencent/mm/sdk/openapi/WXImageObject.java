/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: an image as
 * the payload of a share, given as bytes, a local path or a url. */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * An image share.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;

    public String imagePath;

    public String imageUrl;

    public WXImageObject() {
    }

    public WXImageObject(byte[] imageData) {
        this.imageData = imageData;
    }

    /**
     * Takes the bitmap as JPEG bytes (quality 85), as the SDK does.
     */
    public WXImageObject(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            imageData = out.toByteArray();
        }
    }

    @Override
    public int type() {
        return TYPE_IMAGE;
    }

    @Override
    public boolean checkArgs() {
        return (imageData != null && imageData.length > 0)
                || (imagePath != null && imagePath.length() > 0)
                || (imageUrl != null && imageUrl.length() > 0);
    }
}
