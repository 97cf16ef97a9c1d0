package com.baidu.netdisk.provider.resources;

import android.net.Uri;

/**
 * Uris of the hot resources (the launcher's carousel) of an account:
 * content://AUTHORITY/hot_resources?bduss=...
 */
public final class HotResourceUris {

    private HotResourceUris() {
    }

    /** @return the uri of every hot resource of the account */
    public static Uri getUri(String bduss) {
        return ResourcesContract.withAccount(ResourcesContract.path(ResourcesContract.PATH_HOT_RESOURCES), bduss);
    }

    /** @return the uri the launcher loads its hot resources from (same as {@link #getUri}) */
    public static Uri getHotResourceUri(String bduss) {
        return getUri(bduss);
    }
}
