/*
 * Handles the outcome of an upgrade check: on result code 1 it records success, reads the returned
 * Version and, when that version is newer, shows the update dialog over the current top activity;
 * on code 2 it passes any error code to the shared account error handler and records failure. It
 * is built with no Handler, so results are handled on whichever thread delivers them.
 */
package com.baidu.netdisk.ui.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.model.filesystem.Version;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.VideoPlayerPluginManager;

import java.lang.ref.WeakReference;

public class CheckUpgradeResultReceiver extends ResultReceiver {

    private WeakReference<Activity> activityRef;

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        switch (resultCode) {
            case 1:
                NetDiskUtils.setUpdateSuccess(true);
                Version version = resultData.getParcelable("com.baidu.netdisk.EXTRA_RESULT");
                // Only a newer version leads to a dialog; otherwise the only effect is the success
                // flag set above.
                if(NetDiskUtils.isNewerVersion(version.version))
                {
                    // A forced update (forceUpdate 1) resets the update-check state before the
                    // dialog is shown.
                    if(version.forceUpdate == 1){
                    	NetDiskUtils.resetUpdateCheck();
                    }
                    showUpdateDialog(version);
                }
                break;
            case 2:
                if (resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {
                    int errorCode = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                    // the reference is never assigned here, so fall back to the current top activity
                    Activity activity = activityRef == null ? MyNetdiskActivity.getTopActivity() : activityRef.get();
                    if (activity != null) {
                        AccountUtils.getInstance().handleCommonError(activity, errorCode);
                    }
                }
                // Failure is recorded whether or not the bundle carried an error code.
                NetDiskUtils.setUpdateSuccess(false);
                break;
        }
    }
    
    private void showUpdateDialog(Version version){
    	NetdiskLog.info("MyNetdiskActivity","startUpdateDialogAcivity");
    	VideoPlayerPluginManager.getInstance().showUpdateDialog(MyNetdiskActivity.getTopActivity(), version);
    }

    protected CheckUpgradeResultReceiver() {
        super(null);
    }
}
