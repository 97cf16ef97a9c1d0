/*
 * Handles the answer to a locate-upload request, delivered on the given handler: on result code 1
 * it fills the shared PcsHostManager with the returned servers plus the default PCS upload host,
 * the chosen host, and the expiry, and drops earlier host attempts.
 */
package com.baidu.netdisk.task.transmit;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.io.model.filesystem.LocateUploadResponse;

class LocateUploadHelper extends ResultReceiver {
    final PcsHostManager helper;

    LocateUploadHelper(PcsHostManager helper, Handler handler) {
        super(handler);
        this.helper = helper;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if(resultCode == 1) {
            LocateUploadResponse response = (LocateUploadResponse)resultData.getParcelable("com.baidu.netdisk.EXTRA_RESULT");
            // A null server list keeps the manager's previous hosts, and the default host is still
            // appended to them.
            if(response.server != null) {
                this.helper.hosts = response.server;
            }

            // fallback upload host
            this.helper.hosts.add(android.net.Uri.parse(com.baidu.netdisk.util.ApiUrls.getPcsUploadHost()).getEncodedAuthority());
            this.helper.host = response.host;
            this.helper.hostAttempts.clear();
            this.helper.setValidSeconds(response.expire);
        }
    }
}
