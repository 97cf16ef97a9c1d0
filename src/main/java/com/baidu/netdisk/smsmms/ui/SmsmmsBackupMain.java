/*
 * Runs the SMS/MMS backup and restore screen: its buttons start a manual backup, start a restore
 * or toggle automatic backup, and progress comes back through two ResultReceivers that drive the
 * dialogs. A restore first shows a loading dialog while DeviceListQueryTask runs, then
 * showRestoreDevicesListDialog lets the user pick a device or all devices, and showRestoreDialog
 * checks the space limit before handing the choice to SmsTaskManger. Both receivers share the
 * reusable progress dialog mDialog, which initDialog builds and the 104 backup code opens, and
 * they share the isUserCancel flag, which sets the wording of every result dialog. Result and
 * conflict dialogs are built fresh on each call, except restoreResultDialog and
 * deviceChoosenDialog, which are kept and reused.
 */
package com.baidu.netdisk.smsmms.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.smsmms.logic.PimSmsManager;
import com.baidu.netdisk.smsmms.logic.SmsBackupPrefs;
import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk.ui.CustomListAdapter;
import com.baidu.netdisk.ui.widget.LoadingDialog;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.DeviceUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backup 主界面
 */
public class SmsmmsBackupMain extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SmsmmsBackupMain";

    public SmsmmsBackupMain() {
    }

    // PIMSDK 逻辑实现部分
    PimSmsManager pimsdkLogic = null;
    /**
     * Index of the chosen restore device; -1 until the device list opens, and
     * showRestoreDevicesListDialog sets it back to 0, the "all devices" row, each time it runs.
     */
    int devicesIndex = -1;
    Context mContext;
    /**
     * 用户点击取消后，此标志位为true
     */
    private boolean isUserCancel = false;
    private static final int GET_DEVICES_END = 10000;
    Button mBnCancelButton;
    TextView mInfoText;
    TextView mInfoProgress;
    ImageView mLoadingImageView;
    private ImageView mContentIcon;
    private TextView mInfoTitle;
    Dialog mProgressDialog;
    Dialog deviceChoosenDialog = null;
    Dialog restoreResultDialog = null;

    private TextView welcomeText;

    private CommonTitleBarHelper mTitleManager;
    private LayoutInflater layoutInflater;

    private TextView backupWelcomeText;
    /**
     * Built during construction and given a reference to this activity; initHandler does not
     * return it.
     */
    private Handler mbUiThreadHandler = new BackupMessageHandler(this);

    /*
     * onCreate, onResume 等生命周期相关
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext and layoutInflater are assigned before super.onCreate because the dialog
        // builders and the animation helper use them.
        mContext = this;
        // Android only accepts requestWindowFeature before content is added to the window, so it
        // must come before the base class sets up the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the last-backup text on every return to the screen, so a time saved by
        // showRestoreResultDialog or by a backup shows without a restart; this needs initView to
        // have bound backupWelcomeText already.
        backupWelcomeText.setText(SmsBackupPrefs.getBackupTime());
    }

    @Override
    protected void onDestroy() {
        // Only the loading dialog is closed here; it goes before super.onDestroy so the window is
        // not left attached to a finished activity.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.smsmms_back_main;
    }

    @Override
    protected void initView(Context context) {
        welcomeText = (TextView) findViewById(R.id.smsmms_backup_welcome_text);
        backupWelcomeText = (TextView) findViewById(R.id.smsmms_backup_time_text_info);
        mSmsAutobackupView = (RelativeLayout) findViewById(R.id.sms_auto_sync_layout);
        mSmsAutoBackupButton = (Button) findViewById(R.id.sms_sync_checkbox);
        // The button shows the "on" drawable only when the saved flag is true; otherwise it keeps
        // the layout's default background.
        if (ConfigStore2.getBoolean("sms_backup_checked", false)) {
            mSmsAutoBackupButton.setBackgroundResource(R.drawable.auto_sync_on);
        }
    }

    @Override
    protected void initParam(Context context) {
        pimsdkLogic = PimSmsManager.getInstance(this);
        // The title bar helper is created once and reused if initParam runs again.
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }
        mTitleManager.setAlbumText(getResources().getString(R.string.smsmms_backup_main_title));
        mTitleManager.setOnFilePickActivityTitleListener(new BackupTitleBarListener(this));
        mTitleManager.change2UnspinnerMode();

        backupWelcomeText.setText(SmsBackupPrefs.getBackupTime());
    }

    @Override
    protected Handler initHandler() {
        // No handler is given to the base class; replies come through the two ResultReceivers,
        // whose Handlers are created with the activity.
        return null;
    }

    @Override
    protected void initListener(Context context) {
        mSmsAutobackupView.setOnClickListener(this);
    }

    private void showDialog(String message) {
        // Each call replaces the mProgressDialog reference, so dismissDialog can only close the
        // most recent loading dialog.
        mProgressDialog = LoadingDialog.show(this, message);
        mProgressDialog.setOnKeyListener(new BackupBackKeyListener(this));
    }

    /**
     * 关闭正在显示的进度对话框
     */
    final void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A repeat count above zero means the menu key is being held down; those repeats are
        // consumed so that only the first press reaches the activity.
        if (event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // 屏蔽菜单键的长按（重复）事件
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * “恢复”按钮
     * 
     * @param view
     */
    public void startRestore(View view) {
        // Clears any cancel left from an earlier run, so the coming restore result is not reported
        // as cancelled.
        setUserCancel(false);
        if (!NetworkUtils.isNetworkConnected(this)) {
            toastNetError();
            return;
        }
        // A loading dialog that is still showing means a device query is already running, so a
        // second tap does nothing.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            // If the task manager refuses to start the restore, no dialog is opened and no query
            // is sent.
            if (!SmsTaskManger.getInstance().startRestore(mRestoreResultReceiver)) {
                return;
            }
            showDialog(getResources().getString(R.string.smsmms_restore_getting_devices));
            // The device query runs in the background; its result is expected to close the loading
            // dialog and lead to showRestoreDevicesListDialog.
            new DeviceListQueryTask(this).execute();
        }
    }

    private void toastNetError() {
        Toast.makeText(getApplicationContext(), R.string.network_exception_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 备份按钮
     * 
     * @param view
     */
    public void startBackup(View view) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            toastNetError();
            return;
        }
        // There is no guard against repeated taps here; whether a second backup starts is left to
        // SmsTaskManger, and every update comes back through mBackupResultReceiver.
        SmsTaskManger.getInstance().startManualBackup(mBackupResultReceiver);
    }

    Dialog mDialog = null;
    private Button mSmsAutoBackupButton;
    private RelativeLayout mSmsAutobackupView;

    /**
     * 检查Dialog是否为空，创建Dialog
     * 
     * @param cmd
     *            1为备份，2为恢复
     */
    private void initDialog(int cmd) {
        // The progress dialog is inflated and its views found only once; later calls reuse the
        // same Dialog and view fields.
        if (mDialog == null) {
            mDialog = new Dialog(this, R.style.SMSMMSDialog);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setContentView(layoutInflater.inflate(R.layout.smsmms_dialog, null));
            // 取消按钮
            mBnCancelButton = (Button) mDialog.findViewById(R.id.alertdialog_btn_cancel);
            // 进度信息
            mInfoText = (TextView) mDialog.findViewById(R.id.smsmms_info_text);

            mInfoProgress = (TextView) mDialog.findViewById(R.id.smsmms_info_progress);
            mLoadingImageView = (ImageView) mDialog.findViewById(R.id.loading_icon);
            mContentIcon = (ImageView) mDialog.findViewById(R.id.smsmms_icon);
            mInfoTitle = (TextView) mDialog.findViewById(R.id.txt_confirmdialog_title);
        }

        // Each display resets the dialog to its waiting state: percent hidden, "please wait" text,
        // cancel button enabled, spinner running. Progress codes 105 and 113 switch it to the
        // percent view later.
        mInfoProgress.setVisibility(View.INVISIBLE);
        mInfoText.setText(R.string.smsmms_user_wait);
        mBnCancelButton.setEnabled(true);
        mBnCancelButton.setTextColor(getResources().getColor(R.color.white));
        startLoadingAnimation(mLoadingImageView, mContext);

        // New cancel listeners are attached on every call, each replacing the previous one.
        mBnCancelButton.setOnClickListener(new CancelBackupClickListener(this));
        mDialog.setOnKeyListener(new CancelBackupKeyListener(this));
        mDialog.show();

        // This method takes 1 for backup and 2 for restore, not the CMD_BACKUP (0) and CMD_RESTORE
        // (1) constants; any other value keeps the icon and title from the last display.
        if (cmd == 1) {
            mContentIcon.setImageResource(R.drawable.smsmms_back_icon);
            mInfoTitle.setText(R.string.smsmms_backup_restore_title);
        } else if (cmd == 2) {
            mInfoTitle.setText(R.string.smsmms_restore_dialog_title);
            mContentIcon.setImageResource(R.drawable.smsmms_restore_icon);
        }
    }

    /**
     * Operation types for statisticsResult and showConfictDialog, as sent by the two receivers.
     */
    private static final int CMD_BACKUP = 0;
    private static final int CMD_RESTORE = 1;

    /**
     * 显示 “正在备份”对话框
     */
    final void showBackupDialog() {
        setUserCancel(false);
        // Passes 1, the backup value in initDialog's own numbering.
        initDialog(1);
    }

    /**
     * 数据统计
     * 
     * @param type
     *            0为备份，1为恢复
     * @param opcode
     *            结果状态码
     */
    final void statisticsResult(int type, int opcode) {
        // Maps an outcome to one counter. For example, a backup ending with code 39304 counts
        // "sms_mms_backup_netdis_error", code 0 counts success, and any other code such as 5
        // counts "failed"; a type other than 0 or 1 counts nothing.
        if (type == CMD_BACKUP) {
            if (opcode == 0) {
                NetdiskStatisticsLog.addCount("sms_mms_backup_success");
            } else if (opcode == 39304) {
                NetdiskStatisticsLog.addCount("sms_mms_backup_netdis_error");
            } else {
                NetdiskStatisticsLog.addCount("sms_mms_backup_failed");
            }
        } else if (type == CMD_RESTORE) {
            if (opcode == 0) {
                NetdiskStatisticsLog.addCount("sms_mms_restore_success");
            } else if (opcode == 39304) {
                NetdiskStatisticsLog.addCount("sms_mms_restore_netdis_error");
            } else {
                NetdiskStatisticsLog.addCount("sms_mms_restore_failed");
            }
        }
    }

    /**
     * 显示冲突对话框
     */
    final void showConfictDialog(final int cmd, int conflictCode) {
        // A new dialog is built for every conflict report, so repeated 118/119 codes can stack
        // dialogs.
        Dialog dialog = new Dialog(this, R.style.SMSMMSDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layoutInflater.inflate(R.layout.smsmms_result, null));
        // This local mInfoText is the text view of the conflict dialog and hides the field of the
        // same name, which belongs to the progress dialog.
        TextView mInfoText = (TextView) dialog.findViewById(R.id.smsmms_info_text);
        ImageView icon = (ImageView) dialog.findViewById(R.id.smsmms_icon);
        icon.setVisibility(View.GONE);
        TextView title = (TextView) dialog.findViewById(R.id.txt_confirmdialog_title);
        Button btn = (Button) dialog.findViewById(R.id.alertdialog_btn_cancel);
        btn.setOnClickListener(new CloseDialogClickListener(this, dialog));

        if (cmd == CMD_BACKUP) {
            title.setText(R.string.smsmms_backup_restore_title);
            // Only codes 118 and 119 set a message; any other code leaves the layout's default
            // text.
            if (conflictCode == 118) {
                mInfoText.setText(R.string.smsmms_confict_backup);
            } else if (conflictCode == 119) {
                mInfoText.setText(R.string.smsmms_record_confict_cancel_backup);
            }
        } else if (cmd == CMD_RESTORE) {
            title.setText(R.string.smsmms_restore_dialog_title);
            if (conflictCode == 118) {
                mInfoText.setText(R.string.smsmms_confict_restore);
            } else if (conflictCode == 119) {
                mInfoText.setText(R.string.smsmms_record_confict_cancel_restore);
            }
        }

        dialog.show();
    }

    /**
     * 显示备份结果对话框
     * 
     * @param isSuccessed
     *            是否成功
     * @param errorMessage
     *            错误信息
     * @param countSuccess
     *            备份成功条数
     * @param countFail
     *            备份失败条数
     */
    final void showBackupResultDialog(boolean isSuccessed, String errorMessage, int countSuccess, int countFail) {
        NetdiskLog.debug(TAG, "isSuccess:[" + isSuccessed + "]errorMessage:" + errorMessage);
        Button btn = null;
        TextView info = null;
        ImageView icon = null;
        Dialog dialog = new Dialog(this, R.style.SMSMMSDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContentView(layoutInflater.inflate(R.layout.smsmms_result, null));
        btn = (Button) dialog.findViewById(R.id.alertdialog_btn_cancel);
        info = (TextView) dialog.findViewById(R.id.smsmms_info_text);
        icon = (ImageView) dialog.findViewById(R.id.smsmms_icon);

        // A user cancel takes precedence over the success flag: the dialog shows the cancel text
        // with the number saved so far and the success icon.
        if (isUserCancel()) {
            setTextViewText(info, R.string.smsmms_info_text_cancel, countSuccess);
            icon.setImageResource(R.drawable.smsmms_success_icon);
        } else if (isSuccessed) {
            icon.setImageResource(R.drawable.smsmms_success_icon);
            // A successful run with zero new items uses the "all backed up" text instead of a
            // count of 0.
            if (countSuccess == 0) {
                info.setText(R.string.smsmms_info_text_all);
            } else {
                setTextViewText(info, R.string.smsmms_info_text, countSuccess);
            }
        } else {
            icon.setImageResource(R.drawable.smsmms_error_icon);
            // On failure, the error string is followed by the cancel-style line with the success
            // count, for example "network error" then a line reporting 12 items.
            info.setText(errorMessage + "\n" + String.format(getString(R.string.smsmms_info_text_cancel), countSuccess));
        }

        btn.setOnClickListener(new DialogDismissClickListener(this, dialog));
        // Dismissing the result dialog, by button or back key, goes to BackupDismissListener.
        dialog.setOnDismissListener(new BackupDismissListener(this));

        // The dialog is not shown while the activity is being destroyed, and show() is wrapped
        // because Android throws if the activity's window is already gone.
        if (!isDestroying()) {
            try {
                dialog.show();
            } catch (Exception e) {
                NetdiskLog.error(TAG, e.getMessage(), e);
            }
        }

    }

    /**
     * 无数据提示框
     * 
     * @param title
     *            标题
     * @param message
     *            错误信息
     */
    final void showNoDataDialog(String title, String message) {
        // Used by the 103 backup code with the backup title and the "no SMS" message; the icon is
        // hidden because this is a notice, not a result.
        Dialog dialog = new Dialog(this, R.style.SMSMMSDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setContentView(layoutInflater.inflate(R.layout.smsmms_result, null));
        TextView titleView = (TextView) dialog.findViewById(R.id.txt_confirmdialog_title);
        Button btn = (Button) dialog.findViewById(R.id.alertdialog_btn_cancel);
        TextView info = (TextView) dialog.findViewById(R.id.smsmms_info_text);
        info.setText(message);
        titleView.setText(title);

        ImageView icon = (ImageView) dialog.findViewById(R.id.smsmms_icon);
        icon.setVisibility(View.GONE);
        btn.setOnClickListener(new DialogDismissOnClickListener(this, dialog));

        if (!isDestroying()) {
            try {
                dialog.show();
            } catch (Exception e) {
                NetdiskLog.error(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * 显示恢复结果对话框
     * 
     * @param isSuccessed
     *            是否成功
     * @param isPartlyFailed
     *            是否部分失败
     * @param errorMessage
     *            出错信息
     * @param countSuccess
     *            恢复成功数目
     * @param countFail
     *            恢复失败数目
     */
    final void showRestoreResultDialog(boolean isSuccessed, Boolean isPartlyFailed, String errorMessage,
            int countSuccess, int countFail) {
        NetdiskLog.debug(TAG, "isSuccess:[" + isSuccessed + "]errorMessage:" + errorMessage);
        // 恢复成功或部分失败之后，更新上次成功恢复时间
        if (isPartlyFailed && (countSuccess > 0)) {
            SmsBackupPrefs.setBackupTime(System.currentTimeMillis());
        }
        // One restore result dialog is kept and reused; if it is already on screen, a second
        // result is dropped, after the time update above has already happened.
        if (null == restoreResultDialog) {
            restoreResultDialog = new Dialog(this, R.style.SMSMMSDialog);
        } else if (restoreResultDialog != null && restoreResultDialog.isShowing()) {
            return;
        }
        restoreResultDialog.setCanceledOnTouchOutside(false);
        restoreResultDialog.setCancelable(true);
        // The content view is inflated again on each use, so the views looked up below are new
        // every time.
        restoreResultDialog.setContentView(layoutInflater.inflate(R.layout.smsmms_result, null));
        Button btn = (Button) restoreResultDialog.findViewById(R.id.alertdialog_btn_cancel);
        TextView textView = (TextView) restoreResultDialog.findViewById(R.id.smsmms_info_text);
        ImageView icon = (ImageView) restoreResultDialog.findViewById(R.id.smsmms_icon);
        TextView title = (TextView) restoreResultDialog.findViewById(R.id.txt_confirmdialog_title);
        title.setText(R.string.smsmms_restore_dialog_title);
        if (isUserCancel()) {
            setTextViewText(textView, R.string.smsmms_restore_cancel, countSuccess);
            icon.setImageResource(R.drawable.smsmms_success_icon);
        } else if (isSuccessed) {
            // Zero restored items on success shows the "all restored" text rather than a count of
            // 0.
            if (0 == countSuccess) {
                textView.setText(R.string.smsmms_restore_success_all);
            } else {
                setTextViewText(textView, R.string.smsmms_restore_success, countSuccess);
            }
            
            icon.setImageResource(R.drawable.smsmms_success_icon);
        } else {
            icon.setImageResource(R.drawable.smsmms_error_icon);
            // Failures coming from the 114 handler always pass isPartlyFailed true and get the
            // partial-success text with the count; only the limit paths (isPartlyFailed false)
            // show errorMessage itself.
            if (isPartlyFailed) {
                setTextViewText(textView, R.string.smsmms_restore_success_partly, countSuccess);
            } else {
                textView.setText(errorMessage);
            }

        }
        btn.setOnClickListener(new RestoreResultDismissClickListener(this));
        restoreResultDialog.setOnDismissListener(new RestoreResultDismissListener(this));

        // Same guard as the backup result: no show during destruction, and show() failures are
        // logged.
        if (!isDestroying()) {
            try {
                restoreResultDialog.show();
            } catch (Exception e) {
                NetdiskLog.error(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Formats a string resource with the given arguments, e.g. a "%d items" resource with 12 gives
     * "12 items".
     */
    private void setTextViewText(TextView tv, int resId, Object... values) {
        tv.setText(String.format(getString(resId), values));
    }

    /**
     * 显示设备列表信息
     * 
     * @param realname
     *            真实名字
     * @param devicesNames
     *            设备备份名字
     * @param devicesInfo
     *            设备信息
     * @param allCounts
     *            总备份信息
     */
    final void showRestoreDevicesListDialog(ArrayList<String> realname, ArrayList<String> devicesNames,
            ArrayList<Integer> devicesInfo, int allCounts) {
        Button btnConfirm = null;
        Button btnCancel = null;
        ListView listview = null;
        // Every time the list opens, the selection goes back to row 0, which is "all devices".
        devicesIndex = 0;
        // The chooser dialog is created once; if it is already showing, a second device list is
        // ignored.
        if (deviceChoosenDialog == null) {
            deviceChoosenDialog = new Dialog(this, R.style.SMSMMSDialog);
            deviceChoosenDialog.setCanceledOnTouchOutside(false);
        } else if (deviceChoosenDialog != null && deviceChoosenDialog.isShowing()) { return; }
        // devicesNames.size() is called before the null check on the next line, so a null list
        // fails here.
        int count = devicesNames.size();

        // An empty list returns without opening any dialog.
        if (devicesNames == null || count < 1) {
            return;
        } else if (count == 1) {
            // With a single device, the chooser is skipped and that device is restored directly,
            // with needDeleteFirst true.
            showRestoreDialog(devicesNames.get(0), true, devicesInfo.get(0));
            return;
        }

        if (count > 1) {
            int tmpCount = 0;
            // tmpCount is the total over all devices and becomes the count on the "all devices"
            // row; for example, devices with 30 and 45 items give 75.
            for (int i = 0; i < devicesInfo.size(); i++) {
                tmpCount += devicesInfo.get(i);
            }
            deviceChoosenDialog.setCancelable(true);
            deviceChoosenDialog.setContentView(layoutInflater.inflate(R.layout.smsmms_dialog_choose_devices, null));
            btnConfirm = (Button) deviceChoosenDialog.findViewById(R.id.alertdialog_btn_ok);
            btnCancel = (Button) deviceChoosenDialog.findViewById(R.id.alertdialog_btn_cancel);
            LinearLayout mContentLayout = (LinearLayout) deviceChoosenDialog.findViewById(R.id.dialog_content);
            // From three devices up, the list area is fixed at four 51dp rows, one for "all" plus
            // three devices, and scrolls; for fewer devices it wraps its content.
            if (count >= 3) {
                mContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        DeviceUtils.dipToPx(51) * 4));
            } else {
                mContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            btnConfirm.setOnClickListener(new DeviceChosenClickListener(this, tmpCount, devicesNames, devicesInfo));
            btnCancel.setOnClickListener(new DeviceChosenCancelClickListener(this));
            deviceChoosenDialog.setOnKeyListener(new BackupKeyListener(this));
            // The dialog is shown before its list is filled, so the ListView is looked up from the
            // inflated content after show().
            deviceChoosenDialog.show();
            listview = (ListView) deviceChoosenDialog.findViewById(R.id.list_content);
            listview.setVisibility(ListView.VISIBLE);
            List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
            // The list has count + 1 rows: row 0 is "all devices", and row i is device i-1 from
            // realname and devicesInfo.
            for (int i = 0; i < count + 1; i++) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("icon", R.drawable.rice_ic_element_radiobtn_active);
                if (i == 0) {
                    data.put("text", getResources().getString(R.string.smsmms_restore_all_devices));
                    data.put("count", tmpCount);
                } else {
                    // 去掉名字中最后一个 "_" 及其之后的后缀
                    String tmpTextString = realname.get(i - 1);
                    int index = tmpTextString.lastIndexOf("_");
                    if (index != -1) {
                        // For example, "MyPhone_1234" becomes "MyPhone"; a name with no underscore
                        // is kept whole.
                        tmpTextString = tmpTextString.substring(0, index);
                    }
                    data.put("text", tmpTextString);
                    data.put("count", devicesInfo.get(i - 1));
                }

                dataList.add(data);
            }
            CustomListAdapter adapter = new CustomListAdapter(this,
                    R.layout.smsmms__restore_devices_choose_item_layout, dataList, 3);
            adapter.setSelectedPosition(0);
            listview.setAdapter(adapter);

            listview.setOnItemClickListener(new DeviceItemClickListener(this, adapter));
        }
    }

    /**
     * 从设备中恢复的实现
     * 
     * @param deviceName
     *            设备名
     * @param needDeleteFirst
     *            是否需要删除
     * @param restoreCount
     *            恢复计数
     */
    final void showRestoreDialog(String deviceName, boolean needDeleteFirst, int restoreCount) {
        setUserCancel(false);
        // 判断空间是否足够恢复短信彩信
        int spaceLefted = pimsdkLogic.getBatchSize(mContext);
        if (spaceLefted < restoreCount) {
            showRestoreResultDialog(false, false,
                    getString(R.string.smsmms_restore_limit, spaceLefted), 0, 0);
            SmsTaskManger.getInstance().clearCurrentAction();
        } else {
            // The progress dialog opens before configRestore, so progress codes that arrive right
            // away find mDialog and its views already in place.
            initDialog(2);
            SmsTaskManger.getInstance().configRestore(needDeleteFirst, deviceName);
        }
    }

    /**
     * 开始动画
     * 
     * @param imageView
     * @param context
     */
    final void startLoadingAnimation(ImageView imageView, Context context) {
        // Both guards make this a no-op when called before initDialog has set the image view or
        // before mContext is set.
        if (imageView == null) { return; }
        if (context == null) { return; }
        imageView.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.my_rotate_animation);
        LinearInterpolator lir = new LinearInterpolator();
        // A linear interpolator keeps the spinner turning at a steady speed instead of easing in
        // and out on each loop.
        anim.setInterpolator(lir);
        imageView.startAnimation(anim);
    }

    /**
     * 清除动画
     * 
     * @param imageView
     */
    final void clearLoadingAnimation(ImageView imageView) {
        if (imageView == null) { return; }
        imageView.clearAnimation();
        // GONE rather than INVISIBLE, so the hidden spinner takes no layout space once the percent
        // text is shown.
        imageView.setVisibility(View.GONE);
    }

    /**
     * 备份结果接收器
     */
    private final ResultReceiver mBackupResultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                // 用户点击取消备份
                case 101:
                    // 统计
                    NetdiskStatisticsLog.addCount("sms_mms_backup_cancel");
                    // 己点击取消按钮. true
                    setUserCancel(true);
                    break;
                case 102:
                    setUserCancel(false);
                    break;
                // 没有可备份的短信
                case 103:
                    showNoDataDialog(getResources().getString(R.string.smsmms_backup_restore_title), getResources()
                            .getString(R.string.smsmms_no_sms));
                    break;
                // 开始备份
                case 104:
                    // 统计
                    NetdiskStatisticsLog.addCount("use_sms_mms_backup");
                    showBackupDialog();
                    break;
                // 备份进度（百分比）
                case 105:
                    // Progress 0 keeps the spinner and the waiting text; the first value above 0
                    // switches to the percent display, e.g. 37 shows "37%".
                    int progress = resultData.getInt("backup_progress");

                    if (progress > 0) {
                        mInfoText.setText(R.string.smsmms_backuping_content);
                        mInfoProgress.setVisibility(View.VISIBLE);
                        clearLoadingAnimation(mLoadingImageView);
                    }
                    mInfoProgress.setText(progress + "%");
                    break;
                // 备份结束
                case 106:
                    // The three values are read from the result Bundle by key; a missing key gives
                    // 0, which counts as success.
                    int countSuccess = resultData.getInt("backup_success");
                    int countFail = resultData.getInt("backup_fail");
                    int stateCode = resultData.getInt("backup_state_code");
                    // 备份成功
                    if (stateCode == 0) {
                        showBackupResultDialog(true, null, countSuccess, countFail);
                    } else {
                        // 网络错误
                        if (stateCode == 39304) {
                            showBackupResultDialog(false, getResources().getString(R.string.smsmms_net_error),
                                    countSuccess, countFail);
                        } else {
                            // 在服务器的错误处理
                            showBackupResultDialog(false, getResources().getString(R.string.smsmms_server_error),
                                    countSuccess, countFail);
                        }
                    }
                    // Statistics are skipped after a cancel, since the cancel was already counted
                    // under code 101.
                    if (!isUserCancel()) {
                        statisticsResult(CMD_BACKUP, stateCode);
                    }
                    // This dismiss is not null-checked, so it relies on code 104 having already
                    // built mDialog through showBackupDialog.
                    mDialog.dismiss();
                    break;
                case 118:
                    showConfictDialog(CMD_BACKUP, 118);
                    break;
                case 119:
                    showConfictDialog(CMD_BACKUP, 119);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 恢复结果接收器
     */
    private final ResultReceiver mRestoreResultReceiver = new ResultReceiver(new Handler()) {

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                // 用户点击取消恢复
                case 109:
                    // 统计
                    NetdiskStatisticsLog.addCount("sms_mms_restore_cancel");
                    // 己点击取消按钮. true
                    setUserCancel(true);
                    break;
                case 110:
                    setUserCancel(false);
                    break;
                // 恢复进度（百分比）
                case 113:
                    // Same rule as backup progress: only a value above 0 replaces the spinner with
                    // the percent text.
                    int progress = resultData.getInt("restore_progress");
                    if (progress > 0) {
                        mInfoText.setText(R.string.smsmms_restoring_content);
                        mInfoProgress.setVisibility(View.VISIBLE);
                        clearLoadingAnimation(mLoadingImageView);
                    }
                    mInfoProgress.setText(progress + "%");
                    break;
                // 恢复结束
                case 114:
                    int countSuccess = resultData.getInt("restore_success");
                    int countFail = resultData.getInt("restore_fail");
                    int stateCode = resultData.getInt("restore_state_code");
                    if (stateCode == 0) {
                        // Every branch passes isPartlyFailed true, so showRestoreResultDialog
                        // stores the restore time whenever countSuccess is above 0, even if an
                        // error occurred.
                        showRestoreResultDialog(true, true, "", countSuccess, countFail);
                    } else {
                        // 网络错误
                        if (stateCode == 39304) {
                            showRestoreResultDialog(false, true,
                                    getResources().getString(R.string.smsmms_net_error), countSuccess, countFail);
                        } else {
                            // 服务器错误
                            showRestoreResultDialog(false, true,
                                    getResources().getString(R.string.smsmms_server_error), countSuccess, countFail);
                        }
                    }
                    if (!isUserCancel()) {
                        statisticsResult(CMD_RESTORE, stateCode);
                    }
                    // Unlike the backup path this is guarded, because the restore can end before
                    // mDialog was ever created, for example when no device list was shown.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    break;

                case 118:
                    showConfictDialog(CMD_RESTORE, 118);
                    break;
                case 119:
                    showConfictDialog(CMD_RESTORE, 119);
                    break;
                // 超出可恢复的条数上限
                case 115:
                    // Reports the server-side limit as a failure with zero counts; passing false
                    // for isPartlyFailed makes the dialog show this limit message.
                    int batchSize = resultData.getInt("restore_limit");
                    showRestoreResultDialog(false, false,
                            getString(R.string.smsmms_restore_limit, batchSize), 0, 0);
                    break;
                default:
                    break;
            }
        }
    };

    final boolean isUserCancel() {
        return isUserCancel;
    }

    final void setUserCancel(boolean userCancel) {
        this.isUserCancel = userCancel;
    }

    @Override
    public void onClick(View v) {
        // Only the auto-backup row is handled; other views that use this listener are ignored.
        switch (v.getId()) {
            case R.id.sms_auto_sync_layout: {
                // 关闭短信自动备份
                if (ConfigStore2.getBoolean("sms_backup_checked",
                                false)) {
                    NetdiskStatisticsLog.addCount("close_smsmms_auto_backup");
                    ConfigStore2.putBoolean("sms_backup_checked",
                                    false);
                    // The change is committed right away, so initView reads the new state the next
                    // time the screen opens.
                    ConfigStore2.commit();
                    mSmsAutoBackupButton.setBackgroundResource(R.drawable.auto_sync_off);
                    // Pending automatic backups are cancelled before the SMS observer is
                    // unregistered, so no scheduled backup runs after the switch is off.
                    SmsTaskManger.getInstance().cancelPendingBackup();
                    // 停止短信备份插件、恢复插件
                    NetdiskService.sendUnregisterSmsObserver(getApplicationContext());
                } else {// 设置短信自动备份
                    ConfigStore2.putBoolean("sms_backup_checked",
                                    true);
                    ConfigStore2.commit();
                    mSmsAutoBackupButton.setBackgroundResource(R.drawable.auto_sync_on);
                    // The automatic backup starts before the observer is registered, and a toast
                    // confirms that the feature is on.
                    SmsTaskManger.getInstance().startAutoBackup();
                    // 启动短信插件服务
                    NetdiskService.sendRegisterSmsObserver(getApplicationContext());
                    ToastUtils.showLongToast(mContext,
                                    R.string.smsmms_auto_isOpen);
                }
            }
                break;
        }
    }
    
    public void onSmsRecordListClicked(View v) {
        // Opens the backup record list; mContext is this activity, so the new screen starts in the
        // current task.
        Intent intent = new Intent().setClass(mContext, SmsmmsRecord.class);
        mContext.startActivity(intent);
    }
}
