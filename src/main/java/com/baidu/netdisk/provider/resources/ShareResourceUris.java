package com.baidu.netdisk.provider.resources;

import android.net.Uri;

/**
 * Uris of the files received through shares of an account, each tied to the download task that
 * fetches it: content://AUTHORITY/share_resources?bduss=...; .../share_resources/task/{task id}
 * are the rows of one download task; an inserted row comes back as .../share_resources/{id}.
 */
public final class ShareResourceUris {

    private ShareResourceUris() {
    }

    /** @return the uri of every share record of the account */
    public static Uri getUri(String bduss) {
        return ResourcesContract.withAccount(ResourcesContract.path(ResourcesContract.PATH_SHARE_RESOURCES),
                bduss);
    }

    /** @return the uri of the share records of one download task */
    public static Uri buildTaskUri(String bduss, long taskId) {
        return ResourcesContract.withAccount(ResourcesContract.path(ResourcesContract.PATH_SHARE_RESOURCES)
                .appendPath(ResourcesContract.PATH_TASK).appendPath(String.valueOf(taskId)), bduss);
    }

    /** @return the row id of an inserted share record's uri, or -1 */
    public static long parseId(Uri uri) {
        return ResourcesContract.parseId(uri);
    }
}
