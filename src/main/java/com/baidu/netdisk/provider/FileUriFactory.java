package com.baidu.netdisk.provider;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Uris of the file rows {@link FileSystemProvider} keeps in memory for the search screen: the
 * files the last search found (match 300, "search").
 */
public class FileUriFactory {

    private static final Uri SEARCH_URI = FileSystemContract.BASE_CONTENT_URI.buildUpon().appendPath("search")
            .build();

    private FileUriFactory() {
    }

    /**
     * @param bduss the account the rows belong to; it rides as the "bduss" query parameter, and an
     *            empty one gives the plain uri
     * @return content://AUTHORITY/search?bduss=...
     */
    public static Uri getFilesUri(String bduss) {
        if (TextUtils.isEmpty(bduss)) {
            return SEARCH_URI;
        }
        return SEARCH_URI.buildUpon().appendQueryParameter("bduss", bduss).build();
    }
}
