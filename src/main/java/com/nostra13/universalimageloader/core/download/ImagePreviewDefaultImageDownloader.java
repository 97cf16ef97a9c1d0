/*
 * Opens image streams over HTTP for full-size previews, handling one host specially. For the exact
 * authority pcs.baidu.com, it attaches the account credential as a URL token or a cookie,
 * depending on the current auth type. It then connects and aborts with an IOException when the
 * response headers lack a server tag. Other hosts get a plain connection with timeouts and user
 * agent. Any failure is rethrown unchanged.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.account.AccountUtils.AuthType;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.nostra13.universalimageloader.core.assist.FlushedInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 文件预览大图时，网络获取网盘图片增加非wifi网络过滤
 */
public class ImagePreviewDefaultImageDownloader extends BaseImageDownloader {

    private static final String TAG = "ImagePreviewDefaultImageDownloader";
    /**
     * Default timeout value for connect operation(milliseconds)
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 10000;

    /**
     * Default timeout value for read operation(milliseconds)
     */
    private static final int READ_TIMEOUT_MILLIS = 20000;

    /**
     * The same timeouts passed to the base class are also set on each connection below.
     */
    public ImagePreviewDefaultImageDownloader(Context context) {
        super(context, CONNECT_TIMEOUT_MILLIS, READ_TIMEOUT_MILLIS);
    }

    @Override
    protected InputStream getStreamFromNetwork(String imageUriString, Object extra) throws IOException {
        try {
            URI imageUri = URI.create(imageUriString);
            String imageUriAuthor = imageUri.getAuthority();
            InputStream inputStream;
            // The match is exact, so an authority carrying a port, such as "pcs.baidu.com:443",
            // takes the plain branch.
            if(!TextUtils.isEmpty(imageUriAuthor) && imageUriAuthor.equals("pcs.baidu.com")){
                // 以access_token方式认证时，在URL上附加令牌
                if (AuthType.AccessToken == AccountUtils.authType && imageUri != null) {
                    try {
                        String changeURI = imageUri.toString();
                        // The percent-encoded credential is joined with '&' onto the URL's query.
                        // If rebuilding the URI fails, the error is logged and the unmodified URI
                        // is used.
                        changeURI = changeURI + "&access_token=" + Uri.encode(AccountUtils.getInstance().getBduss());
                        imageUri = new URI(changeURI);
                    } catch (URISyntaxException e) {
                        NetdiskLog.e(TAG, "getStreamFromNetwork.e:" + e.toString());
                    }
                }

                URL imageUrl = imageUri.toURL();
                URLConnection conn = imageUrl.openConnection();
                // In BDUSS mode the same credential is sent as a Cookie header instead of in the
                // URL.
                if (AuthType.BDUSS == AccountUtils.authType)
                    conn.setRequestProperty("Cookie", "BDUSS=" + AccountUtils.getInstance().getBduss());
                conn.setRequestProperty("User-Agent", NetDiskUtils.getUserAgent());
                conn.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
                conn.setReadTimeout(READ_TIMEOUT_MILLIS);
                // Connecting explicitly lets the headers be inspected before the body stream is
                // opened.
                conn.connect();
                // The whole header map is flattened to one string, so the tag check matches
                // anywhere in names or values.
                String connHeaderField = conn.getHeaderFields().toString();
                NetdiskLog.d(TAG, "connHeaderField = " + connHeaderField);
                // When the tag is absent, an empty IOException ends the load without reading the
                // body.
                if (checkIsContainPCSServerTag(connHeaderField)){
                    NetdiskLog.e(TAG,"mobile net");
                    throw new IOException();
                }
                inputStream = conn.getInputStream();
                return new BufferedInputStream(inputStream);
            } else{
                URL imageUrl = imageUri.toURL();
                URLConnection conn = imageUrl.openConnection();
                conn.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
                conn.setReadTimeout(READ_TIMEOUT_MILLIS);
                conn.setRequestProperty("User-Agent", NetDiskUtils.getUserAgent());
                inputStream = conn.getInputStream();
                // Here getInputStream connects implicitly, and the stream gets a
                // FlushedInputStream wrapper that the other branch lacks.
                return new FlushedInputStream(new BufferedInputStream(inputStream));
            }
        } catch (Throwable thrown) {
            // Checked and unchecked throwables propagate as they are. The throw keyword only
            // satisfies the compiler, since the call never returns.
            throw rethrowUnchecked(thrown);
        }
    }

    private static final String PCS_SERVER_TAG = "x-bs-client-ip";
    /**
     * @param header 检测网络请求头部是否包含x-bs-client-ip字段
     * @return true 不包含，表示为非wifi网络
     */
    private boolean checkIsContainPCSServerTag(String header) {
        return !header.toLowerCase().contains(PCS_SERVER_TAG);
    }

    /**
     * 不经包装地重新抛出异常（包括受检异常）
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown without
        // wrapping.
        throw (T) thrown;
    }
}
