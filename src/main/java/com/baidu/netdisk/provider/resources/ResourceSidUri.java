package com.baidu.netdisk.provider.resources;

import android.net.Uri;

/**
 * Uri of the resources provider's database session: an update through it (the helper writes
 * sid = "empty") closes the database of the signed-out account, so the next access opens the one
 * of whoever signs in next.
 */
public final class ResourceSidUri {

    private ResourceSidUri() {
    }

    public static Uri getUri(String bduss) {
        return ResourcesContract.withAccount(ResourcesContract.path(ResourcesContract.PATH_DATABASES), bduss);
    }
}
