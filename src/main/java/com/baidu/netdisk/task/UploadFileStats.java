/*
 * Classifies each URI of an upload request into accepted, invalid, too large or directory
 * counters, then picks the localized summary string that matches the mix of counters against the
 * requested total. checkUri must be called once per URI before getResultMessage, since the message
 * compares the counters with the total given to the constructor.
 */
package com.baidu.netdisk.task;

import android.net.Uri;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk_ss.R;

import java.io.File;

class UploadFileStats {
    /**
     * Counts URIs that are not file URIs, have no slash in their path, or point to a missing or
     * empty file.
     */
    private int invalidCount;
    private int tooLargeCount;
    private int addedCount;
    private int dirCount;
    /**
     * Number of URIs in the request, used by getResultMessage to tell full from partial results.
     */
    private int totalCount;

    public UploadFileStats(TaskManager taskManager, int total) {
        this.invalidCount = 0;
        this.tooLargeCount = 0;
        this.addedCount = 0;
        this.dirCount = 0;
        this.totalCount = total;
        this.reset();
    }

    private void reset() {
        this.invalidCount = 0;
        this.tooLargeCount = 0;
        this.addedCount = 0;
        this.dirCount = 0;
    }

    /**
     * Returns true only for an existing, non-empty regular file of at most 4 GiB reached through a
     * file URI; a null URI returns false without touching any counter.
     */
    public boolean checkUri(Uri uri) {
        boolean isValid = false;
        if (uri != null) {
            if (uri == null || "file".equals(uri.getScheme())) {
                int lastSlash = -1;
                // A path without a slash gives lastSlash -1 and counts as invalid.
                if (uri != null && uri.getPath() != null) {
                    lastSlash = uri.getPath().lastIndexOf('/');
                }
                
                if (lastSlash != -1) {
                    File file = new File(uri.getPath());
                    if (!file.exists()) {
                        NetdiskLog.debug("TaskManager", "file noexists");
                        ++this.invalidCount;
                    } 
                    else if (file.isDirectory()) {
                        NetdiskLog.debug("TaskManager", "file is directory");
                        ++this.dirCount;
                    } 
                    else if (0L == file.length()) {
                        NetdiskLog.debug("TaskManager", "file length" + file.length());
                        ++this.invalidCount;
                    } 
                    else if (file.length() > 4294967296L) {
                        NetdiskLog.debug("TaskManager", "max_file_size");
                        ++this.tooLargeCount;
                    } else {
                        ++this.addedCount;
                        isValid = true;
                    }
                } else {
                    ++this.invalidCount;
                }
            } else {
                ++this.invalidCount;
            }
        }
        return isValid;
    }

    /**
     * When not everything was added, the result is chosen by which of the three rejection counters
     * are non-zero, with separate strings for the cases where none or some files were added.
     */
    public String getResultMessage() {
        int messageId = R.string.upload_file_all_added;
        if (this.addedCount != this.totalCount) {
            // With nothing added, two or three non-zero categories pick a combined string, and a
            // single category picks its all-of-one-kind string only when it equals the total.
            // Example: total 3 with invalid 2 and tooLarge 1 gives
            // upload_file_part_large_empty_noadded.
            if (this.addedCount == 0) {
                if (this.invalidCount != 0 
                        && this.tooLargeCount != 0
                        && this.dirCount != 0) {
                    messageId = R.string.upload_file_part_large_empty_dir_noadded;
                } 
                else if (this.invalidCount != 0 
                        && this.tooLargeCount != 0
                        && this.dirCount == 0) {
                    messageId = R.string.upload_file_part_large_empty_noadded;
                } 
                else if (this.invalidCount != 0 
                        && this.tooLargeCount == 0
                        && this.dirCount != 0) {
                    messageId = R.string.upload_file_part_empty_dir_noadded;
                } 
                else if (this.invalidCount == 0 
                        && this.tooLargeCount != 0
                        && this.dirCount != 0) {
                    messageId = R.string.upload_file_part_large_dir_noadded;
                } 
                else {
                    // Example: 4 URIs that are all directories give dirCount 4 and
                    // upload_file_all_dir.
                    if (this.invalidCount == this.totalCount) {
                        messageId = R.string.upload_file_all_empty;
                    }
                    if (this.tooLargeCount == this.totalCount) {
                        messageId = R.string.upload_file_all_large;
                    }
                    if (this.dirCount == this.totalCount) {
                        messageId = R.string.upload_file_all_dir;
                    }
                }
            } 
            else if (this.invalidCount != 0 
                    && this.tooLargeCount != 0
                    && this.dirCount != 0) {
                messageId = R.string.upload_file_part_large_empty_dir_added;
            } 
            else if (this.invalidCount != 0 
                    && this.tooLargeCount != 0
                    && this.dirCount == 0) {
                messageId = R.string.upload_file_part_large_empty_added;
            } 
            else if (this.invalidCount != 0 
                    && this.tooLargeCount == 0
                    && this.dirCount != 0) {
                messageId = R.string.upload_file_part_empty_dir_added;
            } 
            else if (this.invalidCount == 0 
                    && this.tooLargeCount != 0
                    && this.dirCount != 0) {
                messageId = R.string.upload_file_part_large_dir_added;
            } 
            else if (this.invalidCount == 0 
                    && this.tooLargeCount == 0
                    && this.dirCount != 0) {
                messageId = R.string.upload_file_part_dir;
            } 
            else if (this.invalidCount == 0 
                    && this.tooLargeCount != 0
                    && this.dirCount == 0) {
                messageId = R.string.upload_file_part_large;
            } 
            else if (this.invalidCount != 0 
                    && this.tooLargeCount == 0
                    && this.dirCount == 0) {
                messageId = R.string.upload_file_part_empty;
            }
        }
        // The resource id is resolved to text through the application instance.
        return NetDiskApplication.instance.getString(messageId);
    }
}
