package com.baidu.netdisk.provider;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Uris of the SMS operation log (table sms_operation_list of FileSystemProvider), which keeps one
 * row per backup or restore: action, date, success_num, fail_num, cloud_num, local_num.
 */
public class SmsOperationUriParser {

    /**
     * The whole operation log; FileSystemProvider serves it as match 900.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + FileSystemContract.AUTHORITY
            + "/sms_operation_list");

    private static final String PARAM_BDUSS = "bduss";

    /**
     * The operation log uri for the given account (the bduss a row was logged for). The account
     * rides as a query parameter, so the uri still matches the log table; an empty account gives
     * the plain CONTENT_URI.
     */
    public static Uri buildUri(String account) {
        if (TextUtils.isEmpty(account)) {
            return CONTENT_URI;
        }
        return CONTENT_URI.buildUpon().appendQueryParameter(PARAM_BDUSS, account).build();
    }
}
