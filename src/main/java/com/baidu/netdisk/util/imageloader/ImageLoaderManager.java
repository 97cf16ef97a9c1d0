package com.baidu.netdisk.util.imageloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.NetdiskLog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The app's use of Universal Image Loader: one configuration (memory and disc cache, a
 * downloader that signs requests to the PCS host with the user's credential) and the ways the
 * screens show images. An image is named by
 * <ul>
 * <li>a local path (isLocal true): the file is decoded down to the thumbnail size;</li>
 * <li>a path in the user's netdisk: the server's thumbnail of that size is fetched;</li>
 * <li>a full address (http, https, file, content, assets, drawable): used as it is.</li>
 * </ul>
 */
public final class ImageLoaderManager {

    private static final String TAG = "ImageLoaderManager";

    private static final int THREAD_POOL_SIZE = 3;

    private static final int MEMORY_CACHE_PERCENT = 15;

    private static ImageLoaderManager sInstance;

    private ImageLoaderManager() {
    }

    public static synchronized ImageLoaderManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoaderManager();
        }
        return sInstance;
    }

    /** Configures the loader with the application context; later calls do nothing. */
    public void init() {
        init(NetDiskApplication.getInstance());
    }

    /** Configures the loader; later calls do nothing. */
    public synchronized void init(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited() || context == null) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DisplayImageOptions defaults = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(appContext)
                .threadPoolSize(THREAD_POOL_SIZE)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(MEMORY_CACHE_PERCENT)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new SignedImageDownloader(appContext))
                .defaultDisplayImageOptions(defaults)
                .build();
        loader.init(configuration);
    }

    private ImageLoader loader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            init();
        }
        return loader;
    }

    // ------------------------------------------------------------------ display

    /**
     * Shows the thumbnail of a local or netdisk file; with no path (or while it loads, or when it
     * fails) the default icon shows.
     */
    public void displayThumbnail(String path, boolean isLocal, ThumbnailSizeType sizeType, ImageView imageView,
            int defaultIconResId, ImageLoadingListener listener) {
        if (imageView == null) {
            return;
        }
        ImageLoader loader = loader();
        if (TextUtils.isEmpty(path)) {
            loader.cancelDisplayTask(imageView);
            if (defaultIconResId != 0) {
                imageView.setImageResource(defaultIconResId);
            }
            return;
        }
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(!isLocal).imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        if (defaultIconResId != 0) {
            options.showStubImage(defaultIconResId).showImageForEmptyUri(defaultIconResId)
                    .showImageOnFail(defaultIconResId);
        }
        loader.displayImage(toUri(path, isLocal, sizeType), imageView, options.build(), listener);
    }

    /** Shows the thumbnail of a local or netdisk file, with no default icon. */
    public void displayImage(String path, boolean isLocal, ThumbnailSizeType sizeType, ImageView imageView,
            ImageLoadingListener listener) {
        displayThumbnail(path, isLocal, sizeType, imageView, 0, listener);
    }

    /** Shows the image of a full address with the caller's options. */
    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        loader().displayImage(uri, imageView, options, listener);
    }

    /**
     * Loads the (list-sized) image of a local path, netdisk path or address for the listener,
     * which gets the bitmap; the default image stands in when it cannot be had.
     */
    public void loadImage(String path, int defaultResId, ImageLoadingListener listener) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        if (defaultResId != 0) {
            options.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId);
        }
        ThumbnailSizeType size = ThumbnailSizeType.LIST_THUMBNAIL_SIZE;
        boolean isLocal = path != null && path.startsWith("/") && new java.io.File(path).exists();
        loader().loadImage(toUri(path, isLocal, size), new ImageSize(size.getWidth(), size.getHeight()),
                options.build(), listener);
    }

    // ------------------------------------------------------------------ caches

    /** Drops the decoded images kept in memory. */
    public void clearImageCache() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /** Deletes the downloaded images kept on disc. */
    public void clearFileCache() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearDiscCache();
        }
    }

    /** Drops the decoded images kept in memory (the disc cache stays). */
    public void clearCache() {
        clearImageCache();
    }

    /** Stops the running loads and drops the images kept in memory. */
    public void release() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().stop();
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    // ------------------------------------------------------------------ addresses

    /**
     * @return the address the loader fetches for a local path, netdisk path or address
     */
    static String toUri(String path, boolean isLocal, ThumbnailSizeType sizeType) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.indexOf("://") > 0) {
            return path;
        }
        if (isLocal) {
            return "file://" + path;
        }
        ThumbnailSizeType size = sizeType == null ? ThumbnailSizeType.LIST_THUMBNAIL_SIZE : sizeType;
        return String.format(ApiUrls.getThumbnailUrl(), Uri.encode(path), size.getWidth(), size.getHeight());
    }

    /**
     * Downloads images; requests to the PCS host carry the user's credential (the BDUSS cookie, or
     * the access_token parameter).
     */
    static final class SignedImageDownloader extends BaseImageDownloader {

        SignedImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url) throws IOException {
            boolean pcs = isPcsAddress(url);
            String target = url;
            String token = AccountUtils.getInstance().getBduss();
            if (pcs && !TextUtils.isEmpty(token) && AccountUtils.AuthType.AccessToken == AccountUtils.authType) {
                target = url + (url.indexOf('?') < 0 ? "?" : "&") + "access_token=" + Uri.encode(token);
            }
            HttpURLConnection conn = super.createConnection(target);
            if (pcs && !TextUtils.isEmpty(token) && AccountUtils.AuthType.BDUSS == AccountUtils.authType) {
                conn.setRequestProperty("Cookie", "BDUSS=" + token);
            }
            return conn;
        }

        private static boolean isPcsAddress(String url) {
            try {
                String host = Uri.parse(url).getHost();
                String pcsHost = Uri.parse(ApiUrls.getPcsHost()).getHost();
                return host != null && host.equalsIgnoreCase(pcsHost);
            } catch (RuntimeException e) {
                NetdiskLog.w(TAG, "bad image address " + url);
                return false;
            }
        }
    }
}
