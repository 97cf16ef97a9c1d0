package com.baidu.netdisk.backup;

/**
 * Control surface of a backup: what both the album backup controller and the album backup manager
 * offer to stop or cancel a run and to report which kinds of files are backed up.
 */
public interface IBackup {

    /**
     * Stops the backup that is running or about to run.
     */
    void stopBackup();

    /**
     * Cancels the backup.
     */
    void cancelBackup();

    /**
     * @return the backup type: bit 1 photos, bit 2 videos, 0 none
     */
    int getBackupType();
}
