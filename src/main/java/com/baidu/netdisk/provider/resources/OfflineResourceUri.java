package com.baidu.netdisk.provider.resources;

import android.net.Uri;

/**
 * Uris of the offline download tasks of an account: content://AUTHORITY/offline_resources?bduss=...
 */
public final class OfflineResourceUri {

    private OfflineResourceUri() {
    }

    /** @return the uri of every offline download task of the account */
    public static Uri getUri(String bduss) {
        return ResourcesContract.withAccount(ResourcesContract.path(ResourcesContract.PATH_OFFLINE_RESOURCES),
                bduss);
    }

    /** @return the same uri as {@link #getUri}, under the name the presenters use */
    public static Uri buildUri(String bduss) {
        return getUri(bduss);
    }

    /** @return the row id of an inserted task's uri, or -1 */
    public static long parseId(Uri uri) {
        return ResourcesContract.parseId(uri);
    }
}
