/*
 * Shows a one-time quick settings screen after first login or upgrade. It offers only the options
 * that ConfigStore2 and the account state report as not yet set: the album backup item, the video
 * item and the search item. startQuickSettingsActivity launches it for a result with
 * QUICK_SETTINGS_REQUEST_CODE, but only when NetDiskUtils.isFirstLoginOrUpgraded and
 * canQuickSettingsActivityShow both agree. Pressing the done button calls each item's set(),
 * returns RESULT_OK and stores the has_quick_setted flag. The static processUserGuideResult later
 * reads ConfigStore2 keys such as album_user_guide_checked and starts SMS backup, album backup or
 * the video player plugin.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk.ui.widget.quicksettings.AlbumQuickSettingsItemView;
import com.baidu.netdisk.ui.widget.quicksettings.BaseQuickSettingsItemView;
import com.baidu.netdisk.ui.widget.quicksettings.QuickSettingsItemBoxView;
import com.baidu.netdisk.ui.widget.quicksettings.SearchQuickSettingsItemView;
import com.baidu.netdisk.ui.widget.quicksettings.VideoQuickSettingsItemView;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk.util.openfile.OpenFileHelper;
import com.baidu.netdisk_ss.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断用户是否没有备份照片，是否没有设置视频播放器、搜索； 如果是，那么显示QuickSettings的窗口，只显示尚未设置的选项；
 */
public class QuickSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Container that displays itemList; it receives the list once, in bindItemView.
     */
    private QuickSettingsItemBoxView<BaseQuickSettingsItemView> mSettingLayout;
    /**
     * This is only an initial capacity, because bindItemView adds at most three items.
     */
    private static final int ITEM_COUNT = 5;

    private List<BaseQuickSettingsItemView> itemList;
    private static final String TAG = "QuickSettingsActivity";
    private static final String HAS_QUICK_SETTED = "has_quick_setted";
    public static final int QUICK_SETTINGS_REQUEST_CODE = 1111;

    /**
     * Read from the need_to_show key in initParam; when true, the guidance screen is started on
     * top of this one.
     */
    private boolean isNeedShowGuidanceActivity = false;

    /**
     * startQuickSettingsActivity sets this to true before launching, and onDestroy sets it back to
     * false; move2TOP launches without setting it.
     */
    public static boolean isRunning = false;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_quick_settings_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetdiskLog.info(TAG, "onCreate taskId = " + getTaskId());

    }

    @Override
    protected void onStop() {
        super.onStop();

        NetdiskLog.info(TAG, "onStop taskId = " + getTaskId());
    }

    @Override
    protected void onResume() {
        super.onResume();

        NetdiskLog.info(TAG, "onResume taskId = " + getTaskId());
    }

    @Override
    protected void initView(Context context) {
        findViewById(R.id.setDone).setOnClickListener(this);

        // This is an unchecked cast, so the layout must declare a QuickSettingsItemBoxView at this
        // id.
        mSettingLayout = (QuickSettingsItemBoxView<BaseQuickSettingsItemView>) findViewById(R.id.quickSettingsLayout);
        itemList = new ArrayList<BaseQuickSettingsItemView>(ITEM_COUNT);

        // This must come after itemList and mSettingLayout are created, because bindItemView fills
        // the first and hands it to the second.
        bindItemView();
    }

    @Override
    protected void initParam(Context context) {
        isNeedShowGuidanceActivity = ConfigStore2.getBoolean("need_to_show");
        if (isNeedShowGuidanceActivity) {
            GuidanceActivity.startGuidanceActivity(this);
        }
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {

    }

    /**
     * 绑定数据
     */
    private void bindItemView() {

        // The album item is skipped only for a logged-in user who has photo or video auto backup
        // on. For example, a uid with photo_auto_backup false and video_auto_backup true hides it,
        // while a missing uid always shows it.
        if (!(AccountUtils.getInstance().getUidValue() != null // 已经登录
                && (ConfigStore2.getBoolean("photo_auto_backup") // 间接判断是否已经开启了照片自动备份
                || ConfigStore2.getBoolean("video_auto_backup")))) {
            AlbumQuickSettingsItemView albumSetting = new AlbumQuickSettingsItemView(this);
            itemList.add(albumSetting);
        }

        // The video item is added when isStorageReady reports false for this activity.
        if (!OpenFileHelper.getInstance().isStorageReady(this)) {
            VideoQuickSettingsItemView videoSetting = new VideoQuickSettingsItemView(this);
            itemList.add(videoSetting);
        }

        // Search is offered only when a uid is present.
        if (AccountUtils.getInstance().getUidValue() != null) {
            SearchQuickSettingsItemView searchSetting = new SearchQuickSettingsItemView(this);
            itemList.add(searchSetting);
        }

        // The list may be empty if none of the three checks above adds an item.
        mSettingLayout.setItemList(itemList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true swallows the back key, so the user leaves through the done button.
            // Other keys return false without calling super.
            return true;
        }
        return false;
    }

    /**
     * 返回
     */
    private void back() {
        // Each item applies its own choice before the result is reported.
        for (BaseQuickSettingsItemView itemView : itemList) {
            itemView.set();
        }
        // RESULT_OK goes back to the activity that started this one with
        // QUICK_SETTINGS_REQUEST_CODE.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // This runs after finish(), so the flag is stored while the activity is already finishing.
        setQuickSetted(true);
    }

    /**
     * 通过标志来控制activity是否需要显示
     */
    public static void setQuickSetted(boolean hasSetted) {
        // putBoolean alone is not persisted here; the commit() call writes it.
        ConfigStore2.putBoolean(HAS_QUICK_SETTED, hasSetted);
        ConfigStore2.commit();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        // Only the done button is registered with this listener, in initView.
        if (R.id.setDone == resId) {
            NetdiskStatisticsLog.addCount("click_quick_setting_button");
            back();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        NetdiskLog.info(TAG, "onDestroy taskId = " + getTaskId());
    }

    /**
     * 将QuickSettingsActivity移动到最顶
     */
    public static void move2TOP(Activity activity) {
        // Starts a new instance for a result and skips both the first-login check and
        // canQuickSettingsActivityShow.
        activity.startActivityForResult(new Intent(activity, QuickSettingsActivity.class), QUICK_SETTINGS_REQUEST_CODE);
        NetdiskLog.info(TAG, "move2TOP");
    }

    /**
     * 判断QuickSettingsActivity是否应该显示
     */
    private static boolean canQuickSettingsActivityShow() {
        // Defaults to showing the screen; only the case below, where every option is already set,
        // hides it.
        boolean result = true;
        // Every condition must hold to return false: a uid is present, photo or video auto backup
        // is on, sms_backup_checked is on, and isStorageReady is true. If any one fails, for
        // example sms_backup_checked is false, result stays true.
        if (AccountUtils.getInstance().getUidValue() != null // 已经登录
                && (ConfigStore2.getBoolean("photo_auto_backup") // 间接判断是否已经开启了照片自动备份
                || ConfigStore2.getBoolean("video_auto_backup"))
                && AccountUtils.getInstance().getUidValue() != null // 已经登录
                && ConfigStore2.getBoolean("sms_backup_checked") // 已勾选短信备份
                && OpenFileHelper.getInstance().isStorageReady(NetDiskApplication.getInstance())) // 视频插件已安装
        {
            NetdiskLog.info(TAG, "startQuickSettingsActivity:::false");
            result = false;

        }
        return result;
    }

    /**
     * 如果是第一次登录并且有需要设置的选项，就启动QuickSettingsActivity
     */
    public static boolean startQuickSettingsActivity(Activity activity) {
        // Stays false when nothing is launched, which tells the caller no result will arrive.
        boolean quickSettingsActivityShow = false;
        // 如果接口判断是第一次登录，就显示QuickSettingsActivity
        if (NetDiskUtils.isFirstLoginOrUpgraded() && canQuickSettingsActivityShow())
        {
            // 跳转进QuickSettingsActivity
            isRunning = true;
            quickSettingsActivityShow = true;
            // Uses the same request code as move2TOP, so both launches report to the same result
            // handler.
            activity.startActivityForResult(new Intent(activity, QuickSettingsActivity.class),
                    QUICK_SETTINGS_REQUEST_CODE);
            NetdiskLog.info(TAG, "startQuickSettingsActivity:::true");

            // The is_personal_first_login key is cleared only when the screen was actually
            // launched.
            ConfigStore2.putBoolean("is_personal_first_login", false);
            ConfigStore2.commit();
        }
        return quickSettingsActivityShow;
    }

    /**
     * 处理用户在快速设置中的选择结果
     */
    public static void processUserGuideResult(final Context context) {
        // Defaults to false when the key is missing. Unlike the album and video keys, this key is
        // not removed, so every call made while it is set starts SMS auto backup again.
        if (ConfigStore2.getBoolean("sms_backup_checked", false)) { // 如果用户勾选了短信备份选项，那么开始短信备份
            SmsTaskManger.getInstance().startAutoBackup();
            NetdiskService.sendRegisterSmsObserver(context.getApplicationContext());
        }
        // This block runs only when the key exists, so a missing choice leaves the auto backup
        // flags unchanged.
        if (ConfigStore2.hasKey("album_user_guide_checked")) {
            boolean checked = ConfigStore2.getBoolean("album_user_guide_checked");
            NetdiskLog.info("QuickSettingsActivity", "CHECKED:" + checked);
            if (checked) {

                // A checked choice turns both backup flags on, which also makes bindItemView and
                // canQuickSettingsActivityShow treat album backup as already set.
                ConfigStore2.putBoolean("photo_auto_backup", true);
                ConfigStore2.putBoolean("video_auto_backup", true);

                NetdiskLog.debug("QuickSettingsActivity", "startbackup");
                AlbumBackupRestoreManager.getInstance().startBackup();
                NetdiskService.sendRegisterAlbumObserver(context.getApplicationContext());
                ToastUtils.showLongToastText(
                        context,
                        context.getResources().getString(R.string.start_album_backup,
                                AppConfig.deviceModelFooter));
            } else {
                ConfigStore2.putBoolean("photo_auto_backup", false);
                ConfigStore2.putBoolean("video_auto_backup", false);
            }
            // The backup flags are committed first; the guide key is then removed and committed
            // again, so the choice is applied only once.
            ConfigStore2.commit();
            ConfigStore2.remove("album_user_guide_checked");
            ConfigStore2.commit();
        }

        if (ConfigStore2.hasKey("video_user_guide_checked")) {
            boolean checked = ConfigStore2.getBoolean("video_user_guide_checked");
            // The key is removed before acting, so the choice is consumed whether or not the
            // plugin start runs.
            ConfigStore2.remove("video_user_guide_checked"); // 不管开启与否，将该值移除
            ConfigStore2.commit();
            // The plugin is started only when the user checked the option and isStorageReady still
            // reports false.
            if (checked && !OpenFileHelper.getInstance().isStorageReady(context)) {
                VideoPlayerPluginManager.getInstance().startPlugin(context, false, false, null);
            }
        }

    }

}
