package com.baidu.netdisk.backup.albumbackup.model;

/**
 * Process-wide state flags of the album backup: whether a backup run is being prepared, queried,
 * uploading, and whether photo or video uploads are running. The flags are shared by the backup
 * service, its callbacks and the controller, so each one is volatile.
 */
public final class AlbumBackupFlags {

    private static volatile boolean backupPreparing;
    private static volatile boolean querying;
    private static volatile boolean uploadStarted;
    private static volatile boolean backingUp;
    private static volatile boolean noNewAlbum;
    private static volatile boolean photoRunning;
    private static volatile boolean videoRunning;

    private AlbumBackupFlags() {
    }

    public static boolean isBackupPreparing() {
        return backupPreparing;
    }

    public static void setBackupPreparing(boolean preparing) {
        backupPreparing = preparing;
    }

    public static boolean isQuerying() {
        return querying;
    }

    public static void setQuerying(boolean isQuerying) {
        querying = isQuerying;
    }

    public static boolean isUploadStarted() {
        return uploadStarted;
    }

    public static void setUploadStarted(boolean started) {
        uploadStarted = started;
    }

    /**
     * True while a backup run is in progress, from its start until the service reports its end.
     */
    public static boolean isBackingUp() {
        return backingUp;
    }

    public static void setBackingUp(boolean isBackingUp) {
        backingUp = isBackingUp;
    }

    /**
     * Same flag as {@link #setBackingUp(boolean)}, under the name the controller uses.
     */
    public static void setBackupRunning(boolean running) {
        backingUp = running;
    }

    public static boolean isNoNewAlbum() {
        return noNewAlbum;
    }

    public static void setNoNewAlbum(boolean noNew) {
        noNewAlbum = noNew;
    }

    public static boolean isPhotoRunning() {
        return photoRunning;
    }

    public static void setPhotoRunning(boolean running) {
        photoRunning = running;
    }

    public static boolean isVideoRunning() {
        return videoRunning;
    }

    public static void setVideoRunning(boolean running) {
        videoRunning = running;
    }

    /**
     * Clears every flag, as after a cancelled backup.
     */
    public static void reset() {
        backupPreparing = false;
        querying = false;
        uploadStarted = false;
        backingUp = false;
        noNewAlbum = false;
        photoRunning = false;
        videoRunning = false;
    }
}
