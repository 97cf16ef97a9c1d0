package com.baidu.netdisk.task;

import android.net.Uri;

/**
 * Tallies the files of one upload request as they are accepted or rejected, and words the summary
 * ({@link UploadFileStats}).
 */
class UploadSelectionSummary extends UploadFileStats {

    UploadSelectionSummary(TaskManager taskManager, int total) {
        super(taskManager, total);
    }

    /**
     * @return true when the file can be uploaded (an existing, non-empty file of at most 4 GiB)
     */
    boolean tryAddFile(Uri uri) {
        return checkUri(uri);
    }
}
