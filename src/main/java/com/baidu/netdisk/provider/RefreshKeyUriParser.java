package com.baidu.netdisk.provider;

import android.net.Uri;

import java.util.List;

/**
 * Reads the refresh key out of a refresh-state uri of {@link FileSystemProvider}
 * (content://AUTHORITY/refresh_files/directory/KEY/state). The key names the directory whose
 * refresh is tracked: the directory path as the uri carries it.
 */
class RefreshKeyUriParser {

    private RefreshKeyUriParser() {
    }

    /**
     * @return the KEY segment, decoded; null when the uri has no such segment
     */
    static String getRefreshKey(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) {
            return null;
        }
        return segments.get(2);
    }
}
