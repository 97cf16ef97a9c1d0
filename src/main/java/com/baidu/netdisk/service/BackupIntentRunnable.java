/*
 * Queries album tasks using the bduss and result receiver carried by the given Intent, then clears
 * the backup-preparing flag; if the query throws, the flag stays set.
 */
package com.baidu.netdisk.service;

import android.content.Intent;
import android.os.ResultReceiver;

import com.baidu.netdisk.backup.albumbackup.model.AlbumBackupFlags;

class BackupIntentRunnable implements Runnable {

    final BackupService service;
    private Intent intent;

    public BackupIntentRunnable(BackupService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        String bduss = intent.getStringExtra("com.baidu.netdisk.EXTRA_BDUSS");

        final ResultReceiver receiver = intent
                .getParcelableExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER");

        service.queryAlbumTask(receiver, bduss);

        AlbumBackupFlags.setBackupPreparing(false);

    }

}
