/*
 * A lazily created singleton that shows a window-level dialog, set up with the Wi-Fi prompt
 * strings, and acts on the answer. The dialog is added to and removed from the WindowManager
 * directly, guarded by the showing flag. onReject turns on the download_at_wifi setting, tells the
 * optional config listener and shows a toast. onAccept refreshes the task queues. Both hide the
 * dialog.
 */
package com.baidu.netdisk.ui.manager;

import android.content.Context;
import android.view.WindowManager;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.widget.FlowAlertDialog;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigChangeListener;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

/**
 * wifi dialog 控制器（单例）
 * 
 * 
 */
public class WifiDialogController implements DialogCtrListener {

    private Context context;

    private WindowManager windowManager;

    private FlowAlertDialog flowDialog;

    public static WifiDialogController instance = null;

    private boolean showing = false;

    private ConfigChangeListener configListener;

    private WifiDialogController(Context context) {
        this.context = context;

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        flowDialog = new FlowAlertDialog(context);
        initDialog();
    }

    public static WifiDialogController getInstance() {
        // The first call builds the instance from NetDiskApplication.instance, which must be set
        // by then; later calls return the same object.
        synchronized (WifiDialogController.class) {
            if (instance == null)
                instance = new WifiDialogController(NetDiskApplication.instance);
        }
        return instance;
    }

    private void initDialog() {
        NetdiskLog.e("initDialog ", "initDialog");
        flowDialog.setupDialog(R.string.netdisk, R.string.wifi_dialog_contents_2g3g,
                R.string.wifi_dialog_start_wifi_only, R.string.wifi_dialog_continue, this);
    }

    public void showDialog() {
        NetdiskLog.d("showDialog", "showDialog isShowING = " + showing);
        // The flag keeps addView and removeView paired, so repeated calls don't add the same view
        // twice.
        if (showing == false) {
            windowManager.addView(flowDialog, flowDialog.getWindowManagerParams());
            showing = true;
        }
    }

    private void hideDialog() {
        if (showing) {
            windowManager.removeView(flowDialog);
            showing = false;
        }
    }

    public void setConfigChangeListener(ConfigChangeListener listener) {
        this.configListener = listener;
    }

    @Override
    public void onReject() {
        NetdiskStatisticsLog.addCount("reject_notwifi");
        // The setting is committed before the listener is told, so a listener that reads this key
        // back sees true.
        ConfigStore2.putBoolean("download_at_wifi", true);
        ConfigStore2.commit();
        if (configListener != null) {
            configListener.onConfigChanged("download_at_wifi");
        }
        ToastUtils.showToast(context, R.string.wifi_download_upload_only_open_toast);
        hideDialog();
    }

    @Override
    public void onAccept() {
        NetdiskStatisticsLog.addCount("accept_notwifi");
        hideDialog();
        TaskManager.getInstance().refreshTaskQueues();
    }

    public boolean isShowing() {
        return showing;
    }

}
