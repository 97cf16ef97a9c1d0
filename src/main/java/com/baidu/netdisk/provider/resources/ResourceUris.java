package com.baidu.netdisk.provider.resources;

import android.net.Uri;

/**
 * Uris of the history of resources saved from web pages of an account:
 * content://AUTHORITY/history_resources?bduss=...; an inserted row comes back as
 * .../history_resources/{id}. The table keeps the latest 50 rows.
 */
public final class ResourceUris {

    private ResourceUris() {
    }

    /** @return the uri of the whole history of the account */
    public static Uri getUri(String bduss) {
        return ResourcesContract.withAccount(ResourcesContract.path(ResourcesContract.PATH_HISTORY_RESOURCES),
                bduss);
    }

    /** @return the uri the history screen loads from (same as {@link #getUri}) */
    public static Uri buildUri(String bduss) {
        return getUri(bduss);
    }

    /** @return the row id of an inserted history row's uri, or -1 */
    public static long parseId(Uri uri) {
        return ResourcesContract.parseId(uri);
    }
}
