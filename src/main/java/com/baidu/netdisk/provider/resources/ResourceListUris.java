package com.baidu.netdisk.provider.resources;

import android.net.Uri;

/**
 * Uris of the resource list by category of an account:
 * content://AUTHORITY/category_resources?bduss=... for every row,
 * .../category_resources/category/{category} for one category and
 * .../category_resources/multi_category for several, whose set comes as the first selection
 * argument, e.g. "(2, 3, 4)". Rows read through them carry the parent_path of the matching
 * favorite resource (null when the resource is not a favorite).
 */
public final class ResourceListUris {

    private ResourceListUris() {
    }

    /** @return the uri of every row of the resource list */
    public static Uri getUri(String bduss) {
        return ResourcesContract.withAccount(ResourcesContract.path(ResourcesContract.PATH_CATEGORY_RESOURCES),
                bduss);
    }

    /** @return the uri for clearing the resource list without telling observers */
    public static Uri getDeleteUri(String bduss) {
        return ResourcesContract.withoutNotify(getUri(bduss));
    }

    /** @return the uri of the resources of one category */
    public static Uri getCategoryUri(int category, String bduss) {
        return ResourcesContract.withAccount(ResourcesContract.path(ResourcesContract.PATH_CATEGORY_RESOURCES)
                .appendPath(ResourcesContract.PATH_CATEGORY).appendPath(String.valueOf(category)), bduss);
    }

    /** @return the uri of the resources of the categories given as the first selection argument */
    public static Uri getMultiCategoryUri(String bduss) {
        return ResourcesContract.withAccount(ResourcesContract.path(ResourcesContract.PATH_CATEGORY_RESOURCES)
                .appendPath(ResourcesContract.PATH_MULTI_CATEGORY), bduss);
    }
}
