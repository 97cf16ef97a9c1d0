package com.baidu.netdisk.backup.albumbackup;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Media store source of the album backup's photos: the external photos table and the columns the
 * backup queries read (row id, file path, size and modification date).
 */
public final class PhotoData {

    public static final Uri CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    private PhotoData() {
    }
}
