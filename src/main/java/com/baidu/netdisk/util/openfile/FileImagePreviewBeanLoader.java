package com.baidu.netdisk.util.openfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.util.ApiUrls;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Previews of the images in a cloud file list (the file list or the search result): every image
 * row of the list's cursor, in list order, shown through a server-made thumbnail the size of the
 * screen, or through the downloaded copy when the default download folder holds it. The preview
 * opens at the image of the row the cursor stands on. The rows are read when the loader is built,
 * so the list may change or close its cursor afterwards.
 */
public class FileImagePreviewBeanLoader extends BaseImagePreviewBeanLoader {

    private final List<CloudFile> mFiles = new ArrayList<CloudFile>();

    private int mStartIndex;

    /**
     * @param cursor the list's cursor, standing on the tapped row (cachefilelist columns)
     * @param position the list position of the tapped row
     */
    public FileImagePreviewBeanLoader(Cursor cursor, int position) {
        super(TYPE_FILE, position);
        readImages(cursor);
    }

    private void readImages(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        int tapped = cursor.getPosition();
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            do {
                CloudFile file = PathUtils.toCloudFile(cursor);
                if (file.isDir() || file.getServerPath() == null || !NetDiskUtils.isImageFile(file.getFileName())) {
                    continue;
                }
                if (cursor.getPosition() == tapped) {
                    mStartIndex = mFiles.size();
                }
                mFiles.add(file);
            } while (cursor.moveToNext());
        } finally {
            cursor.moveToPosition(tapped);
        }
    }

    @Override
    protected int loadPreviewBeans(List<ImagePreviewBean> beans) {
        Context context = NetDiskApplication.getInstance();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        for (CloudFile file : mFiles) {
            String displayUrl = String.format(ApiUrls.getThumbnailUrl(), Uri.encode(file.getServerPath()),
                    metrics.widthPixels, metrics.heightPixels);
            File original = file.hasLocalFile() ? file.getLocalFile() : null;
            beans.add(new ImagePreviewBean(file, displayUrl, original));
        }
        return mStartIndex;
    }
}
