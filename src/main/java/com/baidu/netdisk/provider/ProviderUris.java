package com.baidu.netdisk.provider;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Uris of the toolbox's strengthen (recommended) apps in the file system provider:
 * content://AUTHORITY/toolbox/strengthen_app for the list (match 1000), .../strengthen_app/{app id}
 * for one app (match 1001) and .../strengthen_app/{package name} for an app by package (match
 * 1002). Each carries the account's bduss as the "bduss" query parameter, as {@link CloudUris}
 * uris do.
 */
public final class ProviderUris {

    private static final String TOOLBOX = "toolbox";

    private static final String STRENGTHEN_APP = "strengthen_app";

    private ProviderUris() {
    }

    private static Uri.Builder strengthenApp() {
        return FileSystemContract.BASE_CONTENT_URI.buildUpon().appendPath(TOOLBOX).appendPath(STRENGTHEN_APP);
    }

    private static Uri withAccount(Uri.Builder builder, String bduss) {
        if (!TextUtils.isEmpty(bduss)) {
            builder.appendQueryParameter(CloudUris.PARAM_BDUSS, bduss);
        }
        return builder.build();
    }

    /** @return the uri of every strengthen app of the account (match 1000) */
    public static Uri buildStrengthenAppUri(String bduss) {
        return withAccount(strengthenApp(), bduss);
    }

    /** @return the uri of every strengthen app of the account (match 1000) */
    public static Uri getStrengthenAppUri(String bduss) {
        return buildStrengthenAppUri(bduss);
    }

    /** @return the uri of the strengthen app list of the account (match 1000) */
    public static Uri getStrengthenAppListUri(String bduss) {
        return buildStrengthenAppUri(bduss);
    }

    /** @return the uri of one strengthen app by its app id (match 1001) */
    public static Uri buildStrengthenAppItemUri(String bduss, int appId) {
        return withAccount(strengthenApp().appendPath(String.valueOf(appId)), bduss);
    }

    /** @return the uri of one strengthen app by its app id (match 1001) */
    public static Uri getStrengthenAppDetailUri(String bduss, int appId) {
        return buildStrengthenAppItemUri(bduss, appId);
    }

    private static String lastSegment(Uri uri) {
        if (uri == null) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !TOOLBOX.equals(segments.get(0)) || !STRENGTHEN_APP.equals(segments.get(1))) {
            return null;
        }
        return segments.get(2);
    }

    /** @return the package name of a match 1002 uri, or null */
    public static String getPackageName(Uri uri) {
        return lastSegment(uri);
    }

    /** @return the app id of a match 1001 uri, or -1 when the uri has none */
    public static int getAppId(Uri uri) {
        String segment = lastSegment(uri);
        if (segment == null) {
            return -1;
        }
        try {
            return Integer.parseInt(segment);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
