/*
 * Handles the result of an update check on the handler of the thread that built the receiver. Code
 * 0 marks the update as successful, reads the ClientUpdateInfo under "CLIENT_UPDATE_INFO", and
 * resets the update check when the force flag equals 1. It then opens the update screen on the top
 * activity. Code 1 marks failure, and any other code is ignored.
 */
package com.baidu.xcloud.netdisk.upgrade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.netdisk.ui.MyNetdiskActivity;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.VideoPlayerPluginManager;

import java.lang.ref.WeakReference;

public class OemCheckUpgradeResultReceiver extends ResultReceiver {

    /**
     * Held weakly so that the receiver does not keep the activity alive.
     */
    private final WeakReference<Activity> activityRef;

    public OemCheckUpgradeResultReceiver(Activity activity) {
        // new Handler() binds to the calling thread's Looper, so the receiver must be built on a
        // thread that has one, and results arrive on that thread.
        super(new Handler());
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);

        ClientUpdateInfo clientUpdateInfo = null;
        switch (resultCode) {
             // 更新成功
            case 0:
                NetDiskUtils.setUpdateSuccess(true);
                clientUpdateInfo = (ClientUpdateInfo)resultData.getSerializable("CLIENT_UPDATE_INFO");
                NetdiskLog.info("TAG", "apk download url = " + clientUpdateInfo.mDownurl);
                // The flag is parsed as an int, and only the value 1 counts as a forced update;
                // the dialog below is shown either way.
                int forceUpdate = Integer.valueOf(clientUpdateInfo.mIsForceUpdate);
                // 强制升级flag
                if (forceUpdate == 1) {
                    NetDiskUtils.resetUpdateCheck();
                }
                showUpdateDialog(clientUpdateInfo);
                break;
            // 更新失败
            case 1:
                NetDiskUtils.setUpdateSuccess(false);
                break;
            default:
                break;
        }
    }

    /**
     * 在界面上显示旁路升级框
     * @param clientUpdateInfo 升级信息请求的网络数据
     */
    private void showUpdateDialog(final ClientUpdateInfo clientUpdateInfo) {
        NetdiskLog.warning("MyNetdiskActivity", "startUpdateDialogAcivity");
        // Uses MyNetdiskActivity.getTopActivity() rather than the activity held in activityRef,
        // and passes a fixed display name.
        VideoPlayerPluginManager.getInstance().
                showUpdateActivity(MyNetdiskActivity.getTopActivity(), clientUpdateInfo, "百度云");
    }
}
