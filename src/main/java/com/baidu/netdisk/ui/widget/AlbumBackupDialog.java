/*
 * Activity shown as a title-less, wrap-content dialog that offers to turn on album backup. Every
 * way out sets the album_backup_dialog flag in ConfigStore2 and commits it: the cancel button, the
 * start button and the back key. Cancel also records a refusal event. Start also turns on photo
 * and video auto-backup and records two events. It then either shows a low-battery toast, or
 * starts the backup manager, registers the album observer through the service and toasts the
 * device model. The BaseActivity template hooks are left empty.
 */
package com.baidu.netdisk.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

/**
 * 相册备份提示Dialog
 * 
 */
public class AlbumBackupDialog extends BaseActivity {
    private static final String TAG = "AlbumBackupDialog";
    /**
     * 处理dialog控制事件
     */
    private DialogCtrListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView or the
        // platform throws.
        requestWindowFeature(1);
        setContentView(R.layout.backup_tips_dialog);
        // Window attributes are changed after the content is set so the dialog window shrinks to
        // the layout's size instead of its default width.
        WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(attrs);
        init();
 
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back counts as a dismissal and sets the same flag as cancel, but records no statistics
        // event.
        ConfigStore2.putBoolean("album_backup_dialog", true);
        ConfigStore2.commit();
        
    }

    private void init(){
    }
    

    public void setOnDialogCtrListener(DialogCtrListener listener) {
        this.listener = listener;
    }

    public void unregisterDialogCtrListener(DialogCtrListener listener) {
    }

    /**
     * 取消备份
     * 
     * @param view
     */
    public void cancel(View view) {
        ConfigStore2.putBoolean("album_backup_dialog", true);
        ConfigStore2.commit();
        NetdiskStatisticsLog.recordEvent("guide_refuse_album_backup");
        finish();
    }

    /**
     * 开启相册备份
     * 
     * @param view
     */
    public void startBackup(View view) {
        // All preferences are committed before the battery check, so auto-backup stays on in
        // settings even when low power stops the backup from starting now.
        ConfigStore2.putBoolean("album_backup_dialog", true);
        ConfigStore2.putBoolean("photo_auto_backup", true);
        ConfigStore2.putBoolean("video_auto_backup", true);
        ConfigStore2.commit();
        NetdiskStatisticsLog.recordEvent("guide_open_album_backup");
        NetdiskStatisticsLog.recordEvent("choose_backup_video_photo");

        if (BatteryPowerListener.isLowPower()) {
            NetdiskLog.i(TAG, "ElectricPowerListener.lowPower: = true");
            ToastUtils.showToast(this, this.getString(R.string.album_tv_loowerpower));
            finish();
            return;
        }

        // The backup starts before the album observer is registered, and finish() follows both.
        AlbumBackupRestoreManager.getInstance().startBackup();
        NetdiskService.sendRegisterAlbumObserver(getApplicationContext());
        ToastUtils.showToast(this, this.getResources()
                .getString(R.string.start_album_backup, AppConfig.deviceModelFooter));
        finish();
    }

    @Override
    protected int getLayoutId() {
        // The layout is set in onCreate with setContentView; this hook returns 0.
        return 0;
    }

    @Override
    protected void initView(Context context) {
        
    }

    @Override
    protected void initParam(Context context) {
        
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        
    }
}
