/*
 * Shows the album auto-backup settings and keeps them in sync with ConfigStore2 and the backup
 * engine. A logged-out user is sent to Navigate instead. setupUi builds a master switch, photo and
 * video check rows, and a notification switch from the "photo_auto_backup", "video_auto_backup"
 * and "album_backup_notification" flags. Each user change writes those flags, sets
 * AlbumBackupRestoreManager's backup type, starts or cancels the backup, and registers or
 * unregisters the album observer through NetdiskService. Traced through the branches, the type is
 * 1 for photo only, 2 for video only, 3 for both and 0 for neither.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.pickfile.BucketExploreActivity;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.ui.view.AlbumBackupFragmentView;
import com.baidu.netdisk.ui.widget.ListItemCheckLayout;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.BatteryPowerListener;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

public class AlbumSettings extends BaseActivity implements View.OnClickListener,
        ListItemCheckLayout.ItemCheckListener,CommonTitleBarHelper.OnFilePickActivityTitleListener {

    /**
     * Sent to Navigate under "start_from" when this screen is opened while logged out.
     */
    public static final String LOGIN_FROM_ALBUMSETTINGS = "albumsettings";
    /**
     * Value of the "from" extra that marks a launch from a notification; onCreate only uses it to
     * bump a statistics counter.
     */
    public static final String FROM_NOTIFICATION = "notification";
    private static final String TAG = "AlbumSettings";
    private LinearLayout mAlbumSyncList;
    private ListItemCheckLayout mPhotoCheckBox;
    private ListItemCheckLayout mVideoCheckBox;
    private Button mAlbumSyncButton;
    private Button mSelectAlbumFolder;
    private RelativeLayout mAlbumAutoSync;
    /**
     * Mirrors the master switch; changeIsAlbumSyncOpen is the only writer and also shows or hides
     * the category list.
     */
    private boolean mIsAlbumSyncOpen = false;
    private CommonTitleBarHelper mTitleManager;
    private AlbumBackupFragmentView mAlbumBackupFragmentView;

    private RelativeLayout mAlbumSyncNotificationLayout;
    private Button mAlbumSyncNotificationBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String from = getIntent().getStringExtra("from");
        // The null check comes first, so an intent without a "from" extra is simply not counted.
        if (from != null && from.equals(FROM_NOTIFICATION)) {
            NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Album_Sync_Notification_Click");
            NetdiskLog.verbose(TAG, "onCreate: from notification");
        }

        // Reuses the incoming intent, extras included, and retargets it to Navigate with CLEAR_TOP
        // and SINGLE_TOP. The return after finish skips setupUi, so no views are touched for a
        // logged-out user.
        if (!AccountUtils.getInstance().isLogin()) {
            Intent intent = getIntent();
            intent.setClass(getApplicationContext(), Navigate.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("start_from", LOGIN_FROM_ALBUMSETTINGS);
            startActivity(intent);
            finish();
            return;
        }
        if (mTitleManager==null){
            mTitleManager=new CommonTitleBarHelper(this);
        }
        // setupUi runs after super.onCreate so that the findViewById lookups can resolve the
        // layout views.
        setupUi();
        mTitleManager.setAlbumText(R.string.setting_album_auto_backup);
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void setupUi() {
        mAlbumAutoSync = (RelativeLayout) findViewById(R.id.album_auto_sync_layout);
        mAlbumSyncList = (LinearLayout) findViewById(R.id.album_sync_list);
        mAlbumSyncButton = (Button) findViewById(R.id.album_sync_checkbox);
        mSelectAlbumFolder = (Button)findViewById(R.id.album_sync_select_album_folder);

        mPhotoCheckBox = new ListItemCheckLayout(this, null);
        // The row in use is the one found in the layout, which replaces the instance created on
        // the line above.
        mPhotoCheckBox = (ListItemCheckLayout) findViewById(R.id.album_sync_check_layout);
        mPhotoCheckBox.setResourcesCheckedFirst(new int[]{
                R.drawable.video_quick_settings_checked,
                R.drawable.video_quick_settings_unchecked
        });
        mPhotoCheckBox.setTitle(getString(R.string.photo));
        // The photo row is checked only when photo_auto_backup is true; both other branches leave
        // it unchecked and enabled. For example, photo false with video true gives an unchecked
        // photo row.
        if (ConfigStore2.getBoolean("photo_auto_backup", false)) {
            NetdiskLog.debug(TAG, "photo auto backup=true");
            mPhotoCheckBox.setCheckedAndEnable(true, true);
        } else if (ConfigStore2.getBoolean("photo_auto_backup", false)
                || ConfigStore2.getBoolean("video_auto_backup", false)) {
            mPhotoCheckBox.setCheckedAndEnable(false, true);
        } else {
            mPhotoCheckBox.setCheckedAndEnable(false, true);
        }
        mVideoCheckBox = new ListItemCheckLayout(this, null);
        mVideoCheckBox = (ListItemCheckLayout) findViewById(R.id.video_sync_check_layout);
        mVideoCheckBox.setResourcesCheckedFirst(new int[]{
                R.drawable.video_quick_settings_checked,
                R.drawable.video_quick_settings_unchecked
        });
        mVideoCheckBox.setTitle(getString(R.string.video));
        // Same rule as the photo row, keyed on video_auto_backup.
        if (ConfigStore2.getBoolean("video_auto_backup", false)) {
            NetdiskLog.debug(TAG, "photo auto backup=true");
            mVideoCheckBox.setCheckedAndEnable(true, true);
        } else if (ConfigStore2.getBoolean("photo_auto_backup", false)
                || ConfigStore2.getBoolean("video_auto_backup", false)) {
            mVideoCheckBox.setCheckedAndEnable(false, true);
        } else {
            mVideoCheckBox.setCheckedAndEnable(false, true);
        }

        // The master switch is on if either flag is true. Example: photo true and video false
        // gives switch on, list visible, photo checked and video unchecked. The off path unchecks
        // both rows again.
        if (ConfigStore2.getBoolean("photo_auto_backup", false)
                || ConfigStore2.getBoolean("video_auto_backup", false)) {
            changeIsAlbumSyncOpen(true);
            mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_on);
        } else {
            mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_off);
            changeIsAlbumSyncOpen(false);
            mPhotoCheckBox.setCheckedAndEnable(false, true);
            mVideoCheckBox.setCheckedAndEnable(false, true);
        }
        // Content descriptions are set last, from the rows' final checked state, so screen readers
        // match what is drawn.
        mPhotoCheckBox.setControllerContentDescription(mPhotoCheckBox.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_not_selected));
        mVideoCheckBox.setControllerContentDescription(mVideoCheckBox.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_not_selected));

        mAlbumSyncButton.setContentDescription(mIsAlbumSyncOpen ? getString(R.string.accessibility_switcher_on) : getString(R.string.accessibility_switcher_off));

        mAlbumSyncNotificationLayout = (RelativeLayout) findViewById(R.id.album_sync_notification_layout);
        mAlbumSyncNotificationBtn = (Button) findViewById(R.id.album_sync_notification_checkbox);
        // notification switch defaults to on when never set
        if(!ConfigStore2.has("album_backup_notification")) {
            ConfigStore2.putBoolean("album_backup_notification", true);
        }

        if(ConfigStore2.getBoolean("album_backup_notification", false)) {
            mAlbumSyncNotificationBtn.setBackgroundResource(R.drawable.auto_sync_on);
            mAlbumSyncNotificationBtn.setContentDescription(getString(R.string.accessibility_switcher_on));
        } else {
            mAlbumSyncNotificationBtn.setBackgroundResource(R.drawable.auto_sync_off);
            mAlbumSyncNotificationBtn.setContentDescription(getString(R.string.accessibility_switcher_off));
        }
        initListener();
    }

    /**
     * GONE removes the photo and video list from layout when the master switch is off, rather than
     * just hiding it.
     */
    private void changeIsAlbumSyncOpen(boolean isOpen) {
        mIsAlbumSyncOpen = isOpen;
        if (mIsAlbumSyncOpen) {
            mAlbumSyncList.setVisibility(View.VISIBLE);
        } else {
            mAlbumSyncList.setVisibility(View.GONE);
        }

    }

    /**
     * The master switch and the notification switch each take clicks from both their row and their
     * button; the check rows report through onItemCheckBack with their layout id.
     */
    private void initListener() {
        mAlbumAutoSync.setOnClickListener(this);
        mAlbumSyncButton.setOnClickListener(this);
        mSelectAlbumFolder.setOnClickListener(this);
        mPhotoCheckBox.setListener(this, R.id.album_sync_check_layout);
        mVideoCheckBox.setListener(this, R.id.video_sync_check_layout);
        mAlbumSyncNotificationLayout.setOnClickListener(this);
        mAlbumSyncNotificationBtn.setOnClickListener(this);
    }

    @Override
    public void onItemCheckBack(boolean isChecked, int viewId) {
        if (viewId == R.id.album_sync_check_layout) {
            if (isChecked) {
                // Every enabling path in this screen sets album_backup_dialog to true.
                ConfigStore2.putBoolean("album_backup_dialog", true);
                mPhotoCheckBox.setCheckedAndEnable(true, true);
                ConfigStore2.putBoolean("photo_auto_backup", true);
                ConfigStore2.commit();
                NetdiskStatisticsLog.addCount("accept_album_backup_all");
                NetdiskStatisticsLog.addCount("choose_backup_photo");

                if (!mVideoCheckBox.isChecked()) {
                    mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_on);
                    changeIsAlbumSyncOpen(true);
                    AlbumBackupRestoreManager.getInstance().setBackupType(1);
                    AlbumBackupRestoreManager.getInstance().startBackup();
                    NetdiskService.sendRegisterAlbumObserver(getApplicationContext());
                    // The toast text takes AppConfig.deviceModelFooter as its format argument.
                    String text = getResources().getString(R.string.start_album_backup, AppConfig.deviceModelFooter);
                    ToastUtils.showLongToastText(this, text);
                } else {
                    NetdiskStatisticsLog.addCount("choose_backup_video_photo");
                    AlbumBackupRestoreManager.getInstance().setBackupType(3);
                    AlbumBackupRestoreManager.getInstance().startBackup();
                    NetdiskService.sendRegisterAlbumObserver(getApplicationContext());
                }
            } else {
                NetdiskStatisticsLog.addCount("cancel_backup_photo");
                ConfigStore2.putBoolean("photo_auto_backup", false);
                ConfigStore2.commit();
                if (!mVideoCheckBox.isChecked()) {
                    mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_off);
                    changeIsAlbumSyncOpen(false);
                    mPhotoCheckBox.setCheckedAndEnable(false, true);
                    mVideoCheckBox.setCheckedAndEnable(false, true);
                    AlbumBackupRestoreManager.getInstance().setBackupType(0);
                    AlbumBackupRestoreManager.getInstance().cancelBackup();
                    NetdiskService.sendUnregisterAlbumObserver(getApplicationContext());
                } else {
                    mPhotoCheckBox.setCheckedAndEnable(false, true);
                    AlbumBackupRestoreManager.getInstance().setBackupType(2);
                }
            }
        } else if (viewId == R.id.video_sync_check_layout) {
            // Mirrors the photo branch with the roles swapped: video alone gives type 2, both give
            // 3, and unchecking video while photo stays checked gives type 1.
            if (isChecked) {
                ConfigStore2.putBoolean("album_backup_dialog", true);
                mVideoCheckBox.setCheckedAndEnable(true, true);
                ConfigStore2.putBoolean("video_auto_backup", true);
                ConfigStore2.commit();
                NetdiskStatisticsLog.addCount("accept_album_backup_all");
                NetdiskStatisticsLog.addCount("choose_backup_video");
                if (!mPhotoCheckBox.isChecked()) {
                    changeIsAlbumSyncOpen(true);
                    mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_on);
                    AlbumBackupRestoreManager.getInstance().setBackupType(2);
                    AlbumBackupRestoreManager.getInstance().startBackup();
                    NetdiskService.sendRegisterAlbumObserver(getApplicationContext());
                    String text = getResources().getString(R.string.start_album_backup, AppConfig.deviceModelFooter);
                    ToastUtils.showLongToastText(this, text);
                } else {
                    NetdiskStatisticsLog.addCount("choose_backup_video_photo");
                    AlbumBackupRestoreManager.getInstance().setBackupType(3);
                    AlbumBackupRestoreManager.getInstance().startBackup();
                    NetdiskService.sendRegisterAlbumObserver(getApplicationContext());
                }
            } else {
                NetdiskStatisticsLog.addCount("cancel_backup_video");
                ConfigStore2.putBoolean("video_auto_backup", false);
                ConfigStore2.commit();
                if (!mPhotoCheckBox.isChecked()) {
                    changeIsAlbumSyncOpen(false);
                    mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_off);
                    mVideoCheckBox.setCheckedAndEnable(false, true);
                    mPhotoCheckBox.setCheckedAndEnable(false, true);
                    AlbumBackupRestoreManager.getInstance().setBackupType(0);
                    AlbumBackupRestoreManager.getInstance().cancelBackup();
                    NetdiskService.sendUnregisterAlbumObserver(getApplicationContext());
                } else {
                    mVideoCheckBox.setCheckedAndEnable(false, true);
                    AlbumBackupRestoreManager.getInstance().setBackupType(1);
                }
            }
        }
        // Runs after every branch, so the accessibility text follows whatever state the branch
        // left.
        mPhotoCheckBox.setControllerContentDescription(mPhotoCheckBox.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_not_selected));
        mVideoCheckBox.setControllerContentDescription(mVideoCheckBox.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_not_selected));
        mAlbumSyncButton.setContentDescription(mIsAlbumSyncOpen ? getString(R.string.accessibility_switcher_on) : getString(R.string.accessibility_switcher_off));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.album_sync_select_album_folder:
                NetdiskLog.verbose(TAG, "onSelectAlbumFolderClicked::");
                BucketExploreActivity.startActivityForAlbum(this);
                break;
            case R.id.album_auto_sync_layout:
            case R.id.album_sync_checkbox:
                // The toggle is handled here first, then the same click goes to the embedded
                // fragment. This needs mAlbumBackupFragmentView to have been created in initView.
                handleAlbumCheck(v);
                mAlbumBackupFragmentView.onClick(v);
                break;
            case R.id.album_sync_notification_layout:
            case R.id.album_sync_notification_checkbox:
                // Reads the stored state, paints and announces the opposite, and then stores the
                // inverse. For example, stored true gives off, then false is written.
                boolean isNotificationChecked = ConfigStore2.getBoolean("album_backup_notification", false);
                if (isNotificationChecked) {
                    NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Album_Sync_Notification_Close");
                    mAlbumSyncNotificationBtn.setBackgroundResource(R.drawable.auto_sync_off);
                    mAlbumSyncNotificationBtn.setContentDescription(getString(R.string.accessibility_switcher_off));
                    DialogHelper.announceAccessibilityText(this, mAlbumSyncNotificationBtn, getString(R.string.accessibility_switcher_off));

                } else {
                    mAlbumSyncNotificationBtn.setBackgroundResource(R.drawable.auto_sync_on);
                    mAlbumSyncNotificationBtn.setContentDescription(getString(R.string.accessibility_switcher_on));
                    DialogHelper.announceAccessibilityText(this, mAlbumSyncNotificationBtn, getString(R.string.accessibility_switcher_on));
                }
                // Written after the UI update; both branches store the inverse of the value read
                // above.
                ConfigStore2.putBoolean("album_backup_notification", !isNotificationChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Flips mIsAlbumSyncOpen first and then acts on the new value. On: both rows are checked, both
     * flags are set true, the type is 3, and the backup starts and registers the observer. Off:
     * both flags are set false, the type is 0, the backup is cancelled and the observer is
     * unregistered.
     */
    private void handleAlbumCheck(View v) {
        changeIsAlbumSyncOpen(!mIsAlbumSyncOpen);
        if (mIsAlbumSyncOpen) {
            NetdiskStatisticsLog.addCount("choose_backup_video_photo");
            ConfigStore2.putBoolean("album_backup_dialog", true);
            mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_on);
            mPhotoCheckBox.setCheckedAndEnable(true, true);
            mVideoCheckBox.setCheckedAndEnable(true, true);
            ConfigStore2.putBoolean("photo_auto_backup", true);
            ConfigStore2.putBoolean("video_auto_backup", true);
            ConfigStore2.commit();
            AlbumBackupRestoreManager.getInstance().setBackupType(3);
            NetdiskStatisticsLog.addCount("accept_album_backup_all");
            AlbumBackupRestoreManager.getInstance().startBackup();
            NetdiskService.sendRegisterAlbumObserver(getApplicationContext());

            boolean lowPower = BatteryPowerListener.isLowPower();
            // Returning here on low battery skips the toast and also the content-description
            // updates and announcement at the end of this method.
            if (lowPower) {
                NetdiskLog.debug(TAG, "ElectricPowerListener.lowPower: = true");
                return;
            }
            String text = getResources().getString(R.string.start_album_backup, AppConfig.deviceModelFooter);
            ToastUtils.showLongToastText(this, text);
        } else {
            mAlbumSyncButton.setBackgroundResource(R.drawable.auto_sync_off);
            mPhotoCheckBox.setCheckedAndEnable(false, true);
            mVideoCheckBox.setCheckedAndEnable(false, true);
            ConfigStore2.putBoolean("photo_auto_backup", false);
            ConfigStore2.putBoolean("video_auto_backup", false);
            ConfigStore2.commit();
            AlbumBackupRestoreManager.getInstance().setBackupType(0);
            AlbumBackupRestoreManager.getInstance().cancelBackup();
            NetdiskService.sendUnregisterAlbumObserver(getApplicationContext());
        }
        mPhotoCheckBox.setControllerContentDescription(mPhotoCheckBox.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_not_selected));
        mVideoCheckBox.setControllerContentDescription(mVideoCheckBox.isChecked() ? getString(R.string.accessibility_selected) : getString(R.string.accessibility_not_selected));
        mAlbumSyncButton.setContentDescription(mIsAlbumSyncOpen ? getString(R.string.accessibility_switcher_on) : getString(R.string.accessibility_switcher_off));

        // Announces the new switch state to accessibility services, since the drawable change
        // alone is not spoken.
        DialogHelper.announceAccessibilityText(this, mAlbumSyncButton, mIsAlbumSyncOpen ? getString(R.string.accessibility_switcher_on) : getString(R.string.accessibility_switcher_off));
    }


    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {
        //do nothing
    }

    @Override
    protected int getLayoutId() {
        return R.layout.album_setting_layout;
    }


    @Override
    protected void initView(Context context) {
        // Kept in a field because onClick forwards master-switch clicks to this fragment.
        mAlbumBackupFragmentView = new AlbumBackupFragmentView();
        FragmentManager fragmentManager=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.album_setting_backup_show, mAlbumBackupFragmentView);
        fragmentTransaction.commit();
    }

    @Override
    protected void initParam(Context context) {
        //do nothing
    }

    @Override
    protected Handler initHandler() {
        // No handler is used by this screen.
        return null;
    }

    @Override
    protected void initListener(Context context) {
        //do nothing
    }
}
