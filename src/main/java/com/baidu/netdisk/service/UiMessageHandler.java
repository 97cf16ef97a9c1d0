/*
 * Shows user feedback for result codes sent to the handler that NetdiskService installs in
 * MessageDispatcher. It shows toasts for network and video plugin failures, a login alert for
 * invalid sessions, and a wireless settings dialog on a given activity. The service is held
 * weakly, so messages are dropped once it is gone, and all UI work uses the service's
 * toastContext.
 */
package com.baidu.netdisk.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.LoginAlertHelper;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk_ss.R;

import java.lang.ref.WeakReference;

class UiMessageHandler extends Handler {
    private WeakReference<NetdiskService> serviceRef;

    public UiMessageHandler(NetdiskService dest) {
        serviceRef = new WeakReference<NetdiskService>(dest);
    }

    @Override
    public void handleMessage(Message msg) {
        NetdiskService dest = serviceRef.get();
        if (dest == null) {
            return;
        }
        switch (msg.what) {
            case 100:
                ToastUtils.showToast(dest.toastContext, R.string.network_exception_message);
                break;

            case 101:
                // Needs a live activity in obj; a non-activity or a finishing activity shows
                // nothing and returns before super.handleMessage.
                if (msg.obj instanceof Activity) {
                    Activity act = (Activity)msg.obj;
                    if (!act.isFinishing()) {
                        DialogBuilder builder = new DialogBuilder();
                        builder.showDialogFromResources(act
                                , R.string.network_exception, R.string.network_exception_message,
                                                                   R.string.menu_item_settings, R.string.cancel);
                        // The listener keeps the activity so that its positive button can open the
                        // system wireless settings.
                        builder.setListener(new WirelessSettingsListener(this, act));
                        break;
                    }
                }
                return;

            case 300:
                // For codes 300 to 302, arg1 of 0 picks the update message and any other value
                // picks the install message; for example, 301 with arg1 1 shows the no-space
                // install text.
                if (msg.arg1 == 0) {
                    ToastUtils.showToast(dest.toastContext, R.string.video_plugin_get_failed_network_update);
                } else {
                    ToastUtils.showToast(dest.toastContext, R.string.video_plugin_get_failed_network_install);
                }
                break;
            case 301:
                if (msg.arg1 == 0) {
                    ToastUtils.showToast(dest.toastContext, R.string.video_plugin_get_failed_no_space_update);
                } else {
                    ToastUtils.showToast(dest.toastContext, R.string.video_plugin_get_failed_no_space_install);
                }
                break;
            case 302:
                if (msg.arg1 == 0) {
                    ToastUtils.showToast(dest.toastContext, R.string.video_plugin_get_failed_no_sdcard_update);
                } else {
                    ToastUtils.showToast(dest.toastContext, R.string.video_plugin_get_failed_no_sdcard_install);
                }
                break;
            // Codes 500 and 502 both show the login alert, 501 only logs, and 31066 is dropped
            // silently.
            case 500:
                NetdiskLog.debug("token_debug", "in TransmitService my token is null at from server back!");
                NetdiskLog.info("NetdiskService", "message_bduss_invalid");
                LoginAlertHelper.showLoginAlert(dest.toastContext);
                break;
            case 501:
                NetdiskLog.info("NetdiskService", "result_space_full");
                break;
            case 502:
                final int errorType = msg.arg1;
                LoginAlertHelper.showLoginAlert(dest.toastContext);
                break;
            case 31066:
                break;
            default:
                // Unknown codes are logged with their arg1 and otherwise ignored.
                NetdiskLog.info("NetdiskService", "result message error: " + msg.arg1);
                break;
        }
        super.handleMessage(msg);
    }
}
