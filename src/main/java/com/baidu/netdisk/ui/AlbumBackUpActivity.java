/*
 * Runs the album backup screen. It embeds an AlbumBackupFragmentView, paints the auto-backup
 * switch from ConfigSettings.isAutoBackupEnabled(), and flips the photo and video auto-backup
 * flags in ConfigStore2 when the switch row is tapped. Other taps open the backed-up folder in
 * MyNetdiskActivity or open AlbumSettings. initView must run before initParam, initListener and
 * onResume, because those use mTitleManager and mAlbumSyncButton, which initView creates or looks
 * up.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.provider.FileSystemProviderHelper;
import com.baidu.netdisk.ui.view.AlbumBackupFragmentView;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.ConfigSettings;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

public class AlbumBackUpActivity extends BaseActivity implements View.OnClickListener,
        CommonTitleBarHelper.OnFilePickActivityTitleListener{
    private static final String TAG="AlbumBackUpActivity";
    private Button mAlbumSyncButton;
    private RelativeLayout mAlbumBackupSetLayout;
    private Button mCheckHaveBackupButton;
    private Button mAlbumBackupSetButton;
    private CommonTitleBarHelper mTitleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the no-title feature is requested before the base class
        // sets up any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Repaints the switch each time the screen comes back, so a change made in AlbumSettings
        // shows here; needs mAlbumSyncButton from initView.
        changeAlbumBackupShowInfo();
        super.onResume();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {
        //do nothing, no select-all button here
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_backup_layout;
    }

    @Override
    protected void initView(Context context) {
        // The null check keeps a repeated initView from building a second title helper; initParam
        // and initListener dereference this field.
        if (mTitleManager==null){
            mTitleManager=new CommonTitleBarHelper(this);
        }
        AlbumBackupFragmentView fragmentView=new AlbumBackupFragmentView();
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.album_backup_framelayout,fragmentView);
        fragmentTransaction.commit();
        mAlbumSyncButton=(Button) findViewById(R.id.album_sync_checkbox);
        mAlbumBackupSetLayout=(RelativeLayout) findViewById(R.id.album_auto_sync_layout);
        mCheckHaveBackupButton=(Button) findViewById(R.id.album_backup_item_check);
        mAlbumBackupSetButton=(Button) findViewById(R.id.album_backup_item_set);

        // Only the switch row, the check button and the settings button get this listener;
        // mAlbumSyncButton itself is given none.
        mAlbumBackupSetLayout.setOnClickListener(this);
        mCheckHaveBackupButton.setOnClickListener(this);
        mAlbumBackupSetButton.setOnClickListener(this);
    }

    @Override
    protected void initParam(Context context) {
        mTitleManager.setAlbumText(R.string.video_widget_name);
        mTitleManager.change2UnspinnerMode();
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        mTitleManager.setOnFilePickActivityTitleListener(this);
    }

    public void onClick(View v) {
        switch(v.getId()){
            case R.id.album_auto_sync_layout:
                // First writes the inverted flags, then re-reads the stored state to paint the
                // switch, so the final drawable follows ConfigSettings rather than the local
                // guess.
                updateViewAndAlbumBackupConfig();
                changeAlbumBackupShowInfo();
                NetdiskLog.info(TAG, "相册备份开关");
                break;
            case R.id.album_backup_item_check:
                NetdiskLog.info(TAG, "查看已备份视频或照片");
                handleCheckBackup();
                break;
            case R.id.album_backup_item_set:
                NetdiskLog.info(TAG, "跳转到相册备份设置");
                Intent intent=new Intent(AlbumBackUpActivity.this,AlbumSettings.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Example: if isAutoBackupEnabled() returns true, the switch gets auto_sync_on; otherwise it
     * gets auto_sync_off.
     */
    private void changeAlbumBackupShowInfo() {
        if (ConfigSettings.isAutoBackupEnabled()) {
            mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_on);
        } else {
            mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_off);
        }
    }

    /**
     * Inverts the current state. When enabled, it stores false for both categories and shows off;
     * when disabled, it stores true and shows on.
     */
    private void updateViewAndAlbumBackupConfig(){
        if (ConfigSettings.isAutoBackupEnabled()) {
            saveLocalAlbumBackup(false);
            mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_off);
        }else{
            mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_on);
            saveLocalAlbumBackup(true);
        }
    }

    /**
     * Writes the same value to both the photo and video keys before one commit, so this screen
     * never leaves the two categories different.
     */
    private void saveLocalAlbumBackup(boolean isBackupChecked){
        ConfigStore2.putBoolean("photo_auto_backup", isBackupChecked);
        ConfigStore2.putBoolean("video_auto_backup", isBackupChecked);
        ConfigStore2.commit();
        return;
    }

    /**
     * Looks for a remote folder named "/" plus AppConfig.deviceModelHeader, using a helper built
     * from the account's getBduss() value. If the folder is missing, it shows a toast. If it
     * exists, it opens MyNetdiskActivity with action "from_album_backup" and the folder name,
     * without the slash, under "backup_com_dir".
     */
    private void handleCheckBackup(){
        FileSystemProviderHelper fileSystemProviderHelper=new FileSystemProviderHelper(AccountUtils.getInstance().getBduss());
        boolean hasBackup=false;
        // The false set just above is always replaced by this lookup result.
        hasBackup=fileSystemProviderHelper.exists(getContext(), "/"+AppConfig.deviceModelHeader);
        if (!hasBackup) {
            ToastUtils.showLongToast(getApplicationContext(), R.string.album_backup_nothing);
        } else {
            Intent intent = new Intent(AlbumBackUpActivity.this,MyNetdiskActivity.class);
            intent.setAction("from_album_backup");
            Bundle bundle=new Bundle();
            bundle.putString("backup_com_dir", AppConfig.deviceModelHeader);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

}
