package com.baidu.netdisk.util;

import android.net.Uri;

/**
 * Names of the search history table that {@link SearchHistoryDbHelper} keeps (one row per searched
 * text, with how often and when it was last searched), and the uri that names its rows in change
 * notifications: content://com.baidu.netdisk_ss.searchhistory/SearchHistory[/id].
 */
public final class SearchHistoryColumns {

    public static final String TABLE = "SearchHistory";

    public static final String _ID = "_id";

    public static final String SEARCHED_TEXT = "SearchedText";

    public static final String SEARCHED_COUNT = "SearchedCount";

    /** milliseconds */
    public static final String SEARCHED_TIME = "SearchedTime";

    public static final String AUTHORITY = "com.baidu.netdisk_ss.searchhistory";

    public static final Uri searchHistoryUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    private SearchHistoryColumns() {
    }
}
