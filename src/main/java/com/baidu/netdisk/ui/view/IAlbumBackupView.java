package com.baidu.netdisk.ui.view;

import com.baidu.netdisk.task.TransferTask;

/**
 * Album backup status panel: redrawn from the backup task being uploaded, and told when there is
 * nothing to back up.
 */
public interface IAlbumBackupView extends IView {

    /** Redraws the progress from the task being uploaded. */
    void refresh(TransferTask transferTask);

    /** Shows that the album holds nothing to back up. */
    void setNoAlbums();
}
