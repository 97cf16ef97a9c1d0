package com.baidu.netdisk.service;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Runs an ACTION_OTHER_APP_GET_LOCK intent of the backup service off the main thread: the lock is
 * probed and released over the network through {@link BackupService#handleIntent(Intent)}, then the
 * start is released through stopSelfSafely.
 */
class OtherAppLockTask extends AsyncTask<Intent, Void, Void> {

    private final BackupService service;

    OtherAppLockTask(BackupService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Intent... intents) {
        if (intents != null && intents.length > 0 && intents[0] != null) {
            service.handleIntent(intents[0]);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        service.stopSelfSafely();
    }
}
