/*
 * Finishes a single-file WeChat share once the image loader has fetched the bitmap for an image or
 * video. On success the bitmap is cached in WeChatShare so buildMediaMessage can turn it into a
 * thumbnail, and the message is then reshaped for the timeline. On failure the message is sent
 * with whatever thumbnail WeChatShare can make without the cache. Both paths end in
 * WeChatShare.sendToWeChat.
 */
package com.baidu.netdisk.expansion.wechat;

import android.graphics.Bitmap;
import android.view.View;

import com.baidu.netdisk.pickfile.FileBrowser.FilterType;
import com.baidu.netdisk.util.FileTypeMapper;
import com.baidu.netdisk.util.NetdiskLog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

class ShareImageLoadListener implements ImageLoadingListener {
    final WeChatShare owner;
    final String filePath;
    final String link;
    final String title;
    final boolean isTimeline;

    ShareImageLoadListener(WeChatShare owner, String filePath, String link, String title, boolean isTimeline) {
        this.owner = owner;
        this.filePath = filePath;
        this.link = link;
        this.title = title;
        this.isTimeline = isTimeline;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, final Bitmap mBitmap) {
        // Share to wechat
        owner.cacheBitmap(filePath, mBitmap);
        // cacheBitmap must come first, because buildMediaMessage reads and then clears the cache
        // through scaleThumbFromCache. That also means a timeline video later finds the cache
        // empty in buildWebpageMessage and gets the scaled app icon as its thumbnail.
        WXMediaMessage weiXinMsg = owner.buildMediaMessage(filePath, link, "", title, false);
        NetdiskLog.debug("WXApiUtils", "fullpath:" + filePath + "--link:" + link);
        // Chat shares keep the link message. Timeline shares send a video as a webpage, and an
        // image as the bitmap itself with a 120×120 thumbnail from compressThumb, which also
        // recycles that scaled copy.
        if (isTimeline) {
            if(FileTypeMapper.matchesFilterType(filePath, FilterType.EVideo)){
                weiXinMsg = owner.buildWebpageMessage(filePath, link, title, title, false);
            } else {
                WXImageObject wxImageObject = new WXImageObject(mBitmap);
                weiXinMsg.mediaObject = wxImageObject;
                NetdiskLog.debug("WXApiUtils", "wxImageObject image length:" + wxImageObject.imageData.length);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(mBitmap, 120, 120, true);
                weiXinMsg.thumbData = owner.compressThumb(thumbBmp);
                NetdiskLog.debug("WXApiUtils", "thumbData length:" + weiXinMsg.thumbData.length);
            }
        }
        NetdiskLog.error("WXApiUtils", "onLoadingComplete send bmp to WX");
        if (owner.sendToWeChat(weiXinMsg, isTimeline)) {
            NetdiskLog.debug("WXApiUtils", "sendRequestToWX success");
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        NetdiskLog.error("WXApiUtils", "onLoadingFailed");
        // Share to wechat
        WXMediaMessage weiXinMsg = owner.buildMediaMessage(filePath, link, "", title, false);
        NetdiskLog.debug("WXApiUtils", "fullpath:" + filePath + "--link:" + link);
        // Nothing is cached on this path, so for images and videos buildThumb normally falls back
        // to the scaled app icon.
        if (owner.sendToWeChat(weiXinMsg, isTimeline)) {
            NetdiskLog.error("WXApiUtils", "onLoadingFailed send link to WX");
            NetdiskLog.debug("WXApiUtils", "sendRequestToWX success");
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
