package com.baidu.netdisk.util.openfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.provider.CloudUris;
import com.baidu.netdisk.provider.FileSystemContract;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Previews of the finished offline downloads that are images: each fsid is looked up in the cached
 * cloud file list, and the image is shown through a server-made thumbnail the size of the screen.
 * The preview opens at the image whose fsid was tapped.
 */
public class OfflineImagePreviewBeanLoader extends BaseImagePreviewBeanLoader {

    private final List<CloudFile> files;

    private final String loadKey;

    private final int width;

    private final int height;

    private OfflineImagePreviewBeanLoader(List<CloudFile> files, String loadKey, int width, int height) {
        super(TYPE_OFFLINE, 0);
        this.files = files;
        this.loadKey = loadKey;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the cloud files of the fsids from the file list cache; call it off the main thread.
     * Fsids without a cached file are left out.
     *
     * @param loadKey the fsid of the image to open at
     * @param fsids the fsids of the images, in display order
     */
    public static OfflineImagePreviewBeanLoader create(Context context, String loadKey, List<String> fsids) {
        List<CloudFile> files = new ArrayList<CloudFile>();
        if (fsids != null) {
            Uri uri = CloudUris.buildUri(AccountUtils.getInstance().getBduss());
            for (String fsid : fsids) {
                Cursor cursor = context.getContentResolver().query(uri, null,
                        FileSystemContract.Files.FID + "=?", new String[] {
                            fsid
                        }, null);
                if (cursor == null) {
                    continue;
                }
                try {
                    if (cursor.moveToFirst()) {
                        CloudFile file = PathUtils.toCloudFile(cursor);
                        if (file.getServerPath() != null && !file.isDir()) {
                            files.add(file);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new OfflineImagePreviewBeanLoader(files, loadKey, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    protected int loadPreviewBeans(List<ImagePreviewBean> beans) {
        int start = 0;
        for (CloudFile file : files) {
            if (loadKey != null && loadKey.equals(String.valueOf(file.getFid()))) {
                start = beans.size();
            }
            String displayUrl = String.format(ApiUrls.getThumbnailUrl(), Uri.encode(file.getServerPath()), width,
                    height);
            beans.add(new ImagePreviewBean(file, displayUrl, null));
        }
        return start;
    }
}
