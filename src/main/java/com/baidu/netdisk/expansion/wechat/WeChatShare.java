/*
 * Builds WeChat share messages for cloud files and sends them either as a new request to a chat or
 * the timeline or as a reply to a request that came from WeChat. shareFiles picks the route. A
 * single image or video goes through the image loader and ShareImageLoadListener, a single other
 * file or folder is built and sent at once, and several files become one webpage message with a
 * fixed icon. Thumbnails come from buildThumb, which chooses by file type between bundled
 * drawables and a one-entry bitmap cache. The API object is created lazily, and the app is
 * registered again before every send.
 */
package com.baidu.netdisk.expansion.wechat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.pickfile.FileBrowser.FilterType;
import com.baidu.netdisk.util.FileTypeMapper;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.imageloader.ImageLoaderManager;
import com.baidu.netdisk_ss.R;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * “微信”分享的逻辑
 */
public class WeChatShare {
    private static volatile WeChatShare instance;
    private IWXAPI api = null;
    /**
     * Holds at most one entry: cacheBitmap clears the map before putting, and scaleThumbFromCache
     * removes and clears on every call, so a cached bitmap feeds at most one thumbnail build.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    private WeChatShare() {
        super();
    }

    public static WeChatShare getInstance() {
        if (null == instance) {
            synchronized (WeChatShare.class) {
                if (null == instance) {
                    instance = new WeChatShare();
                }
            }
        }
        return instance;
    }

    public IWXAPI getApi()
    {
        // Created on first use with the application context and reused after that.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(NetDiskApplication.appContext, "YOUR_WECHAT_APP_ID", false);
        }
        return api;
    }

    public boolean registerApp2()
    {
        boolean result = getApi().registerApp("YOUR_WECHAT_APP_ID");
        NetdiskLog.info("WXApiUtils", "register is : " + result);
        return result;
    }

    boolean sendToWeChat(WXMediaMessage weiXinMsg, boolean isTimeline)
    {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is "webpage" followed by the current time in milliseconds, whatever the media
        // type.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = weiXinMsg;
        // 1：朋友圈，0：会话
        req.scene = isTimeline ? 1 : 0;
        // Registration runs again before each send. Its result is only logged, and the send goes
        // ahead even if registration returned false.
        registerApp2();
        return getApi().sendReq(req);
    }

    private boolean replyToWeChat(Bundle req, WXMediaMessage weiXinMsg)
    {
        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        // The reply copies the transaction that buildTransaction reads from the incoming request
        // bundle.
        resp.transaction = buildTransaction(req);
        resp.message = weiXinMsg;
        registerApp2();
        return getApi().sendResp(resp);
    }

    public boolean isWeChatInstalled()
    {
        return getApi().isWXAppInstalled();
    }

    /**
     * 判断当前版本的微信是否支持分享到朋友圈功能
     */
    public boolean isTimelineSupported()
    {
        int wxSdkVersion = getApi().getWXAppSupportAPI();
        // Only a reported value strictly above this fixed threshold counts as supported.
        return wxSdkVersion > 553779201;
    }

    private String buildTransaction(Bundle req)
    {
        return new GetMessageFromWX.Req(req).transaction;
    }

    public boolean shareLink(Bundle req, String fullPath, String link, String title, String desc)
    {
        WXMediaMessage weiXinMsg = buildMediaMessage(fullPath, link, title, desc, false);
        // buildMediaMessage returns null only for a null path; in that case nothing is sent and
        // the method returns false.
        if (null != weiXinMsg) {
            return replyToWeChat(req, weiXinMsg);
        }
        return false;
    }

    /**
     * 构造分享给“微信”的Message消息
     * 
     * @param fullPath 文件路径
     * @param link 分享链接
     * @param title 分享标题
     * @param desc 分享描述
     * @return null，当文件路径为null时。否则为构建的分享消息。
     */
    WXMediaMessage buildMediaMessage(String fullPath, String link, String title, String desc, boolean isFolder)
    {
        if (fullPath == null) {
            return null;
        }
        final WXMediaMessage weiXinMsg = new WXMediaMessage();
        // Every message starts as a webpage pointing at link. Image files then swap it for an
        // image object that carries the same link as its URL.
        weiXinMsg.mediaObject = buildWebpageObject(link);
        // 为文件构造“微信”要求格式的缩略图
        weiXinMsg.thumbData = buildThumb(fullPath);
        if (FileTypeMapper.matchesFilterType(fullPath, FilterType.EImage)) {
            weiXinMsg.mediaObject = buildImageObject(fullPath, link);
        }

        // Folders replace whatever thumbnail buildThumb produced, but buildThumb has already run
        // by then.
        if (isFolder) {
            weiXinMsg.thumbData = loadResourceThumb(R.drawable.wx_icon_dir);
        }

        // 初始化消息标题和描述信息
        weiXinMsg.title = title;
        weiXinMsg.description = desc;
        NetdiskLog.info("WXApiUtils", "path[" + fullPath + "]url[" + link + "]title[" + title + "]desc[" + desc + "]"
                + fullPath);
        return weiXinMsg;
    }

    private WXImageObject buildImageObject(String fullPath, String link)
    {
        WXImageObject imageObj = new WXImageObject();
        imageObj.imagePath = null;
        imageObj.imageUrl = link;
        return imageObj;
    }

    /**
     * @param link
     * @return {@link WXWebpageObject}
     */
    private WXWebpageObject buildWebpageObject(String link)
    {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = link;
        return webpageObject;
    }

    /**
     * 为文件构造“微信”要求格式的缩略图
     * 
     * @param fullPath
     * @return 符合“微信”要求格式的缩略图字节数组
     */
    private byte[] buildThumb(String fullPath)
    {
        byte[] thumbData = null;
        // The branches are tested in order, so a path matching several filter types takes the
        // first: audio, video, image, document, then app and archive. App files, archives and
        // everything else all get the same generic icon.
        if (FileTypeMapper.matchesFilterType(fullPath, FilterType.EAudio)) {
            // 音频文件统一设置成一张图片
            thumbData = loadResourceThumb(R.drawable.wx_icon_music);
        } else if (FileTypeMapper.matchesFilterType(fullPath, FilterType.EVideo)) {
            // 视频文件优先通过获取视频帧原图缓存缩略图，否则取通用缩略图
            thumbData = scaleThumbFromCache(fullPath);
        } else if (FileTypeMapper.matchesFilterType(fullPath, FilterType.EImage)) {
            // 图片文件从图片缓存中取原图缓存缩略图
            thumbData = scaleThumbFromCache(fullPath);
        } else if (FileTypeMapper.matchesFilterType(fullPath, FilterType.EDocument)) {
            // 文档文件动态构造缩略图，不能构造则取通用缩略图
            thumbData = buildDocThumb(fullPath);
            // buildDocThumb returns null, so documents get the doc icon. A result over 32 × 1024 =
            // 32768 bytes would be replaced in the same way.
            if (thumbData == null || thumbData.length > 32 * 1024) {
                thumbData = loadResourceThumb(R.drawable.wx_icon_doc);
            }
        } else if (FileTypeMapper.matchesFilterType(fullPath, FilterType.EApp)) {
            thumbData = loadResourceThumb(R.drawable.wx_icon_other);
        } else if (NetDiskUtils.isArchiveFile(fullPath)) {
            thumbData = loadResourceThumb(R.drawable.wx_icon_other);
        } else {
            thumbData = loadResourceThumb(R.drawable.wx_icon_other);
        }
        return thumbData;
    }
    /**
     * 这里缓存ImageLoader加载的原始大图 {@link Bitmap}
     * 
     * @param fullpath
     * @param data
     */
    public void cacheBitmap(final String fullpath, final Bitmap data) {
        NetdiskLog.debug("WXApiUtils", "Bitmapdata:" + data);
        // Clearing before the put keeps a single entry, so only the most recently loaded image can
        // feed a thumbnail.
        bitmapCache.clear();
        bitmapCache.put(fullpath, data);
    }

    /**
     * 从图片原图缓存缩略图中获取“微信”要求的缩略图
     * 
     * @param fullPath
     * @return 符合“微信”要求的缩略图字节数组
     */
    private byte[] scaleThumbFromCache(String fullPath)
    {
        byte[] thumbData = null;
        try {
            // On a hit, the bitmap is removed, scaled to 120×120, compressed to PNG and the scaled
            // copy recycled; a missing or over-32768-byte PNG is replaced by the generic image
            // icon. On a miss, the app icon drawable is scaled instead, with no size check.
            if (bitmapCache != null && bitmapCache.containsKey(fullPath)) {
                Bitmap bmp = bitmapCache.remove(fullPath);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                thumbData = NetDiskUtils.compressBitmapToPng(thumbBmp, true);
                thumbBmp.recycle();
                if (thumbData == null || thumbData.length > 32 * 1024) {
                    thumbData = loadResourceThumb(R.drawable.category_image_normal);
                }
            } else {
                Bitmap bmp = ((BitmapDrawable) NetDiskApplication.appContext.getResources()
                        .getDrawable(R.drawable.ic_element_appicon_netdisk)).getBitmap();
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                thumbData = NetDiskUtils.compressBitmapToPng(thumbBmp, true);
                thumbBmp.recycle();
            }
        } finally {
            // The cache is emptied on every call, hit or miss, even if scaling throws.
            if (bitmapCache != null) {
                bitmapCache.clear();
            }
        }
        return thumbData;
    }

    /**
     * 动态构造指定文档文件的缩略图，目前总是返回null
     * 
     * @param fullPath
     * @return 符合“微信”要求的缩略图字节数组
     */
    private byte[] buildDocThumb(String fullPath)
    {
        return null;
    }

    /**
     * 加载指定图片资源构造符合“微信”要求的缩略图
     * 
     * @param resId 指定图片资源
     * @return 符合“微信”要求的缩略图字节数组
     */
    private byte[] loadResourceThumb(int resId)
    {
        Resources res = NetDiskApplication.appContext.getResources();
        // The resource is decoded at its own size, with no 120×120 scaling and no 32 KB check.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        return NetDiskUtils.compressBitmapToPng(bitmap, true);
    }
    /**
     * 分享给“微信”时，多项文件使用固定的缩略图
     * 
     * @param fileList
     * @param link
     * @param isTimeline
     */
    public void shareFiles(ArrayList<CloudFile> fileList, String link, boolean isTimeline) {
        // A null or empty list sends nothing.
        if (fileList == null || fileList.size() == 0) {
            return;
        }

        if (fileList.size() == 1) {
            CloudFile  file = fileList.get(0);
            String fullPath = PathUtils.buildFullPath(file.getPath(), file.getFileName());
            // The title is the file name, a newline and the formatted size. Folders get the name
            // and the newline only.
            String title = file.getFileName()
                    + "\n" + (file.isDir() ? "" : NetDiskUtils.formatFileSize(file.getSize()));

            if (FileTypeMapper.matchesFilterType(file.getPath(), FilterType.EVideo)
                    || FileTypeMapper.matchesFilterType(file.getPath(), FilterType.EImage)) {
                ImageLoaderManager.getInstance().loadImage(fullPath, R.drawable.ic_element_appicon_netdisk,
                        new ShareImageLoadListener(this, fullPath, link, title, isTimeline));
            } else {
                // The timeline gets a webpage message with the title also used as its description.
                // Chat gets buildMediaMessage with an empty title and the file text as its
                // description.
                WXMediaMessage weiXinMsg = isTimeline ? buildWebpageMessage(fullPath, link, title, title, file.isDir())
                        : buildMediaMessage(fullPath, link, "", title, file.isDir());
                sendToWeChat(weiXinMsg, isTimeline);
            }
        } else if (fileList.size() > 1) {
            WXMediaMessage weiXinMsg = buildMultiFileMessage(fileList, link, isTimeline);
            sendToWeChat(weiXinMsg, isTimeline);
        }
    }

    /**
     * Returns JPEG bytes, lowering quality until they fit under 32768 bytes, and recycles bmp in
     * the finally block, so callers must not use the bitmap afterwards.
     */
    byte[] compressThumb(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        try {
            // If the first encode at quality 100 is under the cap, it is returned at once.
            if (output.toByteArray().length < 32 * 1024) {
                return output.toByteArray();
            }
            int quality = 90;
            // Otherwise each pass re-encodes at 90, then 80 and so on, until the output fits. For
            // example, 50 KB at quality 100 and 30 KB at quality 90 stops after one retry with the
            // quality-90 bytes.
            while (output.toByteArray().length > 32 * 1024) {
                output.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
                quality -= 10;
            }
        } catch (Exception e) {
            // DO NOTHING
        } finally {
            if (!bmp.isRecycled()) {
                bmp.recycle();
                System.gc();
            }
        }

        // Returns whatever was written last, including when a compress call threw and the
        // exception was swallowed.
        return output.toByteArray();
    }

    final WXMediaMessage buildWebpageMessage(final String fullPath, final String link, final String title,
                                             final String desc, boolean isFolder) {
        WXWebpageObject webPageObj = new WXWebpageObject();
        webPageObj.webpageUrl = link;
        WXMediaMessage weiXinMsg = new WXMediaMessage(webPageObj);
        weiXinMsg.title = title;
        weiXinMsg.description = desc;
        // Folders use the folder icon. Files go through buildThumb and so use up the bitmap cache
        // for images and videos.
        if (isFolder) {
            weiXinMsg.thumbData = loadResourceThumb(R.drawable.wx_icon_dir);
        } else {
            weiXinMsg.thumbData = buildThumb(fullPath);
        }
        return weiXinMsg;
    }

    /**
     * 多项文件分享给微信WeChat或朋友圈WeTimeline
     * 
     * @param fileList
     * @param link
     * @param isTimeline
     * @return
     */
    private WXMediaMessage buildMultiFileMessage(ArrayList<CloudFile> fileList, String link, boolean isTimeline) {
        String title = "";
        String desc = "";
        if (isTimeline) {
            // Only the first file's name and the total count appear. The timeline puts this text
            // in the title and chat puts it in the description, leaving the other field empty.
            title = "我分享了" + fileList.get(0).getFileName() + "等" + fileList.size() + "个文件";
        } else {
            desc = "我给你分享了" + fileList.get(0).getFileName() + "等" + fileList.size() + "个文件";
        }
        WXWebpageObject webPageObj = new WXWebpageObject();
        webPageObj.webpageUrl = link;
        WXMediaMessage weiXinMsg = new WXMediaMessage(webPageObj);
        weiXinMsg.title = title;
        weiXinMsg.description = desc;
        // Several files always share the generic icon, whatever their types.
        weiXinMsg.thumbData = loadResourceThumb(R.drawable.wx_icon_other);
        return weiXinMsg;
    }
}
