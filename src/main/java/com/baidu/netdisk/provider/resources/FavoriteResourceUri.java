package com.baidu.netdisk.provider.resources;

import android.net.Uri;

/**
 * Uris of the favorite (frequently used) resources of an account:
 * content://AUTHORITY/favorite_resources?bduss=...; an inserted row comes back as
 * .../favorite_resources/{id}.
 */
public final class FavoriteResourceUri {

    private FavoriteResourceUri() {
    }

    /** @return the uri of every favorite resource of the account */
    public static Uri getUri(String bduss) {
        return ResourcesContract.withAccount(ResourcesContract.path(ResourcesContract.PATH_FAVORITE_RESOURCES),
                bduss);
    }

    /** @return the uri the favorites screen loads from (same as {@link #getUri}) */
    public static Uri buildUri(String bduss) {
        return getUri(bduss);
    }

    /** @return the uri for clearing the favorites without telling observers */
    public static Uri getDeleteUri(String bduss) {
        return ResourcesContract.withoutNotify(getUri(bduss));
    }

    /** @return the row id of an inserted favorite's uri, or -1 */
    public static long parseId(Uri uri) {
        return ResourcesContract.parseId(uri);
    }
}
