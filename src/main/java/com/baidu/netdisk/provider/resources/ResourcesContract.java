package com.baidu.netdisk.provider.resources;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Contract of the resources provider ({@link ResourcesProvider}): its authority, the paths of its
 * tables and the query parameters its uris carry. Every uri names the account it belongs to in the
 * "bduss" parameter; a uri whose account is not the signed-in one reads nothing and writes
 * nothing.
 */
public final class ResourcesContract {

    public static final String AUTHORITY = "com.baidu.netdisk_ss.resources";

    /** content://AUTHORITY, the root of every uri of the provider. */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /** Query parameter: the account (bduss) the uri belongs to. */
    public static final String PARAM_BDUSS = "bduss";

    /**
     * Query parameter: "false" keeps a write from notifying observers, for the first step of a
     * batch whose last step notifies (a clear before a refill).
     */
    public static final String PARAM_NOTIFY = "notify";

    /** Hot resources shown in the launcher's carousel: table carousel_figure. */
    static final String PATH_HOT_RESOURCES = "hot_resources";
    /** Resources of the resource list by category: table category_resource. */
    static final String PATH_CATEGORY_RESOURCES = "category_resources";
    /** One category under {@link #PATH_CATEGORY_RESOURCES}: .../category/{category}. */
    static final String PATH_CATEGORY = "category";
    /** Several categories under {@link #PATH_CATEGORY_RESOURCES}, given as "(1, 2, 3)". */
    static final String PATH_MULTI_CATEGORY = "multi_category";
    /** Favorite (frequently used) resources: table favorite_resource. */
    static final String PATH_FAVORITE_RESOURCES = "favorite_resources";
    /** Offline download tasks: table offline_resource. */
    static final String PATH_OFFLINE_RESOURCES = "offline_resources";
    /** History of resource pages saved to the netdisk: table history_resource. */
    static final String PATH_HISTORY_RESOURCES = "history_resources";
    /** Files received through shares and their download tasks: table transfer_file_resource. */
    static final String PATH_SHARE_RESOURCES = "share_resources";
    /** Rows of {@link #PATH_SHARE_RESOURCES} by download task id: .../task/{task id}. */
    static final String PATH_TASK = "task";
    /** The provider's database: an update through it closes the database of the signed-out account. */
    static final String PATH_DATABASES = "databases";

    static final String TABLE_HOT_RESOURCES = "carousel_figure";
    static final String TABLE_CATEGORY_RESOURCES = "category_resource";
    static final String TABLE_FAVORITE_RESOURCES = "favorite_resource";
    static final String TABLE_OFFLINE_RESOURCES = "offline_resource";
    static final String TABLE_HISTORY_RESOURCES = "history_resource";
    static final String TABLE_SHARE_RESOURCES = "transfer_file_resource";

    private ResourcesContract() {
    }

    static Uri.Builder path(String path) {
        return BASE_CONTENT_URI.buildUpon().appendPath(path);
    }

    static Uri withAccount(Uri.Builder builder, String bduss) {
        if (!TextUtils.isEmpty(bduss)) {
            builder.appendQueryParameter(PARAM_BDUSS, bduss);
        }
        return builder.build();
    }

    /** @return the uri with observers' notification switched off */
    static Uri withoutNotify(Uri uri) {
        return uri.buildUpon().appendQueryParameter(PARAM_NOTIFY, "false").build();
    }

    /** @return the account of a uri of the provider, or null */
    public static String getBduss(Uri uri) {
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(PARAM_BDUSS);
    }

    /** @return the row id at the end of an inserted row's uri, or -1 when there is none */
    static long parseId(Uri uri) {
        if (uri == null) {
            return -1;
        }
        String last = uri.getLastPathSegment();
        if (last == null) {
            return -1;
        }
        try {
            return Long.parseLong(last);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
