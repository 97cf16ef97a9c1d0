package com.baidu.netdisk.provider;

import android.net.Uri;

/**
 * Builds the uri of one row of the album backup md5 list (table backup_md5list) that
 * {@link FileSystemProvider} hands back from an insert.
 */
class ContentUriBuilder {

    private ContentUriBuilder() {
    }

    /**
     * @return content://AUTHORITY/backup_md5list/id; the table uri for a null id
     */
    static Uri buildUri(String id) {
        Uri table = FileSystemContract.BackupMd5.CONTENT_URI;
        if (id == null) {
            return table;
        }
        return table.buildUpon().appendPath(id).build();
    }
}
