package com.baidu.netdisk.record.db;

import com.baidu.netdisk.database.dao.RecordDao;
import com.baidu.netdisk.pickfile.PickedFileItem;

/**
 * The record of finished uploads kept by {@link RecordDao}: a finished upload task adds its file,
 * and the local picker marks recorded files as already uploaded.
 */
public final class UploadRecordDbHelper {

    private UploadRecordDbHelper() {
    }

    /**
     * Records one uploaded file; the item's category holds its remote path.
     *
     * @return the row id, or -1 when nothing was stored
     */
    public static long addRecord(PickedFileItem item) {
        return RecordDao.insert(item);
    }

    /**
     * @return whether the local file was uploaded before
     */
    public static boolean hasRecord(String localPath) {
        return localPath != null && RecordDao.contains(localPath);
    }

    /**
     * Forgets the upload of a local file.
     *
     * @return the number of rows removed
     */
    public static int removeRecord(String localPath) {
        return RecordDao.delete(localPath);
    }
}
