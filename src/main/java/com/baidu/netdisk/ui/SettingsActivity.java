/*
 * Builds the account settings screen. It shows the account name, storage quota with a usage bar,
 * app version, coded-lock state, default download folder and the Wi-Fi-only download switch, and
 * sends taps on those rows to dialogs or other activities. Remote data arrives later:
 * FileSystemServiceHelper requests post their answers to the ResultReceiver fields, whose handlers
 * update the views. Settings are read from and written to ConfigStore2, except that a legacy
 * "Setting" SharedPreferences value for the download folder takes precedence until a new folder is
 * picked. The broadcast receiver, handler and config listener set up at creation are each released
 * in onDestroy.
 */
package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.contact.ContactSyncState;
import com.baidu.netdisk.io.model.filesystem.Quota;
import com.baidu.netdisk.pickfile.FileBrowser.FilterType;
import com.baidu.netdisk.pickfile.FilePickActivity;
import com.baidu.netdisk.service.FileSystemServiceHelper;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.ui.manager.WifiDialogController;
import com.baidu.netdisk.ui.widget.ColorfulProgressView;
import com.baidu.netdisk.ui.widget.quicksettings.SearchQuickSettingsItemView;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.ConfigSettings;
import com.baidu.netdisk.util.ConnectivityChecker;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.PathUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.VideoPlayerPluginManager;
import com.baidu.netdisk.util.config.ConfigChangeListener;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

import java.util.ArrayList;

/**
 * Implements the title-bar callbacks, where back finishes the activity, and ConfigChangeListener
 * so the Wi-Fi-only checkbox follows changes to its stored flag.
 */
public class SettingsActivity extends BaseActivity implements CommonTitleBarHelper.OnFilePickActivityTitleListener, ConfigChangeListener {
    private static final String TAG = "Settings";
    private CommonTitleBarHelper mTitleManager;
    private TextView mAccount;
    private TextView mCodedLock;

    ImageView mNewVersionView;
    private TextView mVersion;
    CheckBox mWifiOnlyCheckBox;

    private final int REQUEST_CODE_PICK_DIRECTORY = 2;
    /** 设置默认下载路径 */
    private TextView mDefaultDownloadDir;
    /**
     * Folder that was current when the picker was launched; onActivityResult compares the picked
     * path against it.
     */
    private String mOldDefaultDir;

    private TextView mUsername;

    @Override
    protected int getLayoutId() {
        return R.layout.settings_layout;
    }

    @Override
    protected void initView(Context context) {
        setupUI();
    }

    @Override
    protected void initParam(Context context) {

    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    @Override
    protected void initListener(Context context) {
        // The action is the package name with the create-task action appended, so only local
        // broadcasts sent with that exact combined string reach NetSizeReceiver; onDestroy
        // unregisters it.
        mCreateTaskSuccessBroadcastReceiver = new NetSizeReceiver(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mCreateTaskSuccessBroadcastReceiver,
                new IntentFilter(getPackageName()
                        + "com.baidu.netdisk.ACTION_CREATE_TASK"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    final void changeFeedBackMessage(boolean enable) {

    }

    /**
     * Bundle key under which the folder picker receives its starting directory.
     */
    private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
    /**
     * Intent extra that opens QueryQuotaTaskActivity as soon as this screen is created; only its
     * presence is checked, never its value.
     */
    static final String SHOW_QUERY_QUOTA_TASK_ACTIVITY = "show_query_quota_task_activity";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.settings_layout);
        super.onCreate(savedInstanceState);

        // Reuses a title bar helper that already exists instead of creating a second one.
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }
        mTitleManager.setAlbumText(R.string.settings);
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mTitleManager.change2UnspinnerMode();

        // Registered here and removed in onDestroy; the two calls must stay paired.
        ActivityStackHelper.addHandler(mHandler);
        mHandler.postDelayed(new SettingsSetupTask(this), 500);
        // Makes this activity the config listener held by WifiDialogController so onConfigChanged
        // can be called back; it is reset to null in onDestroy.
        WifiDialogController.getInstance().setConfigChangeListener(this);

        if (getIntent().hasExtra(SHOW_QUERY_QUOTA_TASK_ACTIVITY)) {
            QueryQuotaTaskActivity.startActivity(this);
        }
    }

    private ColorfulProgressView mProgressView;
    TextView mTotalStorage;

    private Animation mAnimationRotate;

    /** 网盘存储空间有效期 */
    TextView mExpireTextView;

    private void setupUI() {
        mAccount = (TextView) findViewById(R.id.account_text);
        mUsername = (TextView) findViewById(R.id.account_username);
        mTotalStorage = (TextView) findViewById(R.id.total_storage_textview);
        mExpireTextView = (TextView) findViewById(R.id.total_storage_expired);
        // The expiry notice starts hidden; only updateProgressView shows it, when used space
        // exceeds the total.
        mExpireTextView.setVisibility(View.GONE);
        mDefaultDownloadDir = (TextView) findViewById(R.id.default_download_dir);
        mVersion = (TextView) findViewById(R.id.version_info);
        mNewVersionView = (ImageView) findViewById(R.id.new_version_imageview);
        mWifiOnlyCheckBox = (CheckBox) findViewById(R.id.wifi_only_checkbox);
        mCodedLock = (TextView) findViewById(R.id.set_coded_lock_switch);
        if (VideoPlayerPluginManager.getInstance().isPluginReady()) {

        }

        // These two flags are only logged; nothing on this screen depends on them.
        NetdiskLog.info(TAG, "VIDEO_AUTO_BACKUP=" + ConfigStore2.getBoolean("video_auto_backup", false));

        NetdiskLog.info(TAG, "PHOTO_AUTO_BACKUP=" + ConfigStore2.getBoolean("photo_auto_backup", false));

        mAnimationRotate = AnimationUtils.loadAnimation(this, R.anim.my_rotate_action);
        LinearInterpolator lin = new LinearInterpolator();
        mAnimationRotate.setInterpolator(lin);
        mProgressView = new ColorfulProgressView(this, null);

        // This replaces the view built on the previous line, so only the view from the layout is
        // updated later.
        mProgressView = (ColorfulProgressView) findViewById(R.id.colorfull_progress_view);

        String userNickName = AccountUtils.getInstance().getDisplayName();
        String accountPrompt = AccountUtils.getInstance().getAccountTypeName();

        NetdiskLog.verbose(TAG, "userNickName::" + userNickName + ":accountPrompt:" + accountPrompt);

        // The checkbox mirrors the stored "download_at_wifi" flag and is unchecked when the key is
        // absent.
        if (ConfigStore2.getBoolean("download_at_wifi", false)) {
            mWifiOnlyCheckBox.setChecked(true);
        } else {
            mWifiOnlyCheckBox.setChecked(false);
        }

        // Placeholder summary, replaced later by the quota result, an error text or the
        // not-logged-in text.
        mTotalStorage.setText(getString(R.string.settings_summary_total_netdisk));

        // Falls back to the generic account label when the account type name is null or empty.
        if (!TextUtils.isEmpty(accountPrompt)) {
            mAccount.setText(accountPrompt);
        } else {
            mAccount.setText(getResources().getString(R.string.baidu_account));
        }

        mUsername.setText(userNickName);

        String accVersion = getString(R.string.settings_version_num, AppConfig.appVersion);
        mVersion.setText(accVersion);
        freshCodedLockItem();

        mWifiOnlyLayout = (RelativeLayout) findViewById(R.id.wifi_only_layout);
        // The row's content description joins the setting label with the selected or not-selected
        // word, so accessibility services read the current state. showWifiTips rebuilds it after
        // each toggle.
        mWifiOnlyLayout.setContentDescription(getString(R.string.upload_download_upon_wifi)
                + (mWifiOnlyCheckBox.isChecked() ? getString(R.string.accessibility_selected)
                        : getString(R.string.accessibility_not_selected)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag on every resume enables the feedback row again after returning from
        // FeedBackActivity.
        mIsFeedbakcClicked = false;
        // Reads the download folder again on every resume, so a folder chosen in the picker shows
        // once this screen is back in front.
        getDefaultDir();
    }

    /**
     * The used size is wrapped in "@" and "$" markers before it is formatted into the resource
     * string. The markers then become a font color="#e23636" span only when used exceeds total,
     * and are stripped otherwise. For example, 12 GB used of 10 GB gives the used figure in red,
     * while 3 GB of 10 GB gives plain text. The quota receiver passes the result through
     * Html.fromHtml.
     */
    final String createStorageUsageString(long total, long used) {
        String usedString = getResources().getString(R.string.settings_netdisk_storage,
                "@" + Formatter.formatFileSize(this, used) + "$",
                Formatter.formatFileSize(this, total));
        String totalString = used > total ? usedString.replace("@",
                "<font color=" + "#e23636" + ">")
                .replace("$", "</font>") : usedString.replace("@", "")
                .replace("$", "");
        NetdiskLog.verbose(TAG, "totalString=" + totalString);
        return totalString;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetdiskLog.verbose(TAG, "ondestroy");
        // Undoes the registration made in initListener; without it the manager would keep holding
        // NetSizeReceiver, which was built with this activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                mCreateTaskSuccessBroadcastReceiver);
        WifiDialogController.getInstance().setConfigChangeListener(null);
        ActivityStackHelper.removeHandler(mHandler);
        if (mLogoutDialog != null) {
            mLogoutDialog.dismiss();
        }
    }

    private NetSizeReceiver mCreateTaskSuccessBroadcastReceiver;

    private Dialog mLogoutDialog;

    public void onLogoutClicked(View view) {
        DialogBuilder dialogBuilder = new DialogBuilder();
        ContactSyncState syncState = ContactSyncState.getInstance();
        // While contact sync is running, the confirmation shows a warning about it instead of the
        // usual logout tips. In both cases LogoutListener handles the answer.
        if (syncState.isRunning()) {
            dialogBuilder.showDialogFromResources(SettingsActivity.this, R.string.logout_recheck,
                    R.string.pim_logout_warning, R.string.ok, R.string.cancel);
        } else {
            dialogBuilder.showDialogFromResources(SettingsActivity.this, R.string.logout_recheck,
                    R.string.logout_tips, R.string.ok, R.string.cancel);

        }
        dialogBuilder.setListener(new LogoutListener(this));
    }

    public void onCodedLockClicked(View view) {
        // Does nothing when there is no uid. A user without a lock password is sent to
        // CodedLockManagerkActivity with SetCodedLockType 1, and a user who has one goes to
        // CodedLockActivity.
        if (!TextUtils.isEmpty(AccountUtils.getInstance().getUid())) {
            if (!AccountUtils.getInstance().hasLockPassword()) {
                startActivity(new Intent(this, CodedLockManagerkActivity.class).putExtra(
                        "SetCodedLockType",
                        1));
            } else {
                startActivity(new Intent(this, CodedLockActivity.class));
            }
        }
    }

    final void freshCodedLockItem() {
        // Without a uid the label keeps whatever text the layout gave it; otherwise it shows on or
        // off according to isLockPasswordEnabled.
        if (!TextUtils.isEmpty(AccountUtils.getInstance().getUid())) {
            boolean open = AccountUtils.getInstance().isLockPasswordEnabled();
            NetdiskLog.debug(TAG, "open::" + open);
            if (open) {

                mCodedLock.setText(R.string.sync_on);
            } else {
                mCodedLock.setText(R.string.sync_off);
            }
        }

    }

    public void onDefaultDirClicked(View v) {
        Intent intent = new Intent(this, FilePickActivity.class);
        intent.setAction("com.baidu.netdisk.PICK_DIRECTORY");
        intent.putExtra("com.baidu.netdisk.FITER_TYPE", FilterType.EDirectory.ordinal());

        // Checks that some activity resolves the intent, because startActivityForResult with no
        // match throws ActivityNotFoundException; when nothing resolves, the tap has no effect.
        if (getPackageManager().resolveActivity(intent, 0) != null) {
            Bundle bundle = new Bundle();
            SharedPreferences spf = getSharedPreferences("Setting", 0);
            String defaultDir = AppConfig.storageRootPath;
            String defaultDirPref = spf.getString("default_directory",
                    AppConfig.storageRootPath);
            String configDefaultDirPref = ConfigStore2.getString("default_directory",
                    AppConfig.storageRootPath);
            // A legacy value that differs from the storage root wins and is copied into
            // ConfigStore2. Failing that, a non-root ConfigStore2 value is used, and otherwise the
            // root. For example, legacy "/sdcard/A" with config "/sdcard/B" yields "/sdcard/A";
            // legacy equal to root with config "/sdcard/B" yields "/sdcard/B".
            if (!defaultDirPref.equals(AppConfig.storageRootPath)) {
                defaultDir = defaultDirPref;
                ConfigStore2.putString("default_directory", defaultDirPref);
                ConfigStore2.commit();
            } else if (!configDefaultDirPref.equals(AppConfig.storageRootPath)) {
                defaultDir = configDefaultDirPref;
            }
            bundle.putString(BUNDLE_CURRENT_DIRECTORY, defaultDir);
            mOldDefaultDir = defaultDir;
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_PICK_DIRECTORY);
        }
    }

    final void setup() {
        if (AccountUtils.getInstance().isLogin()) {
            String sb = getString(R.string.settings_login) + " "
                    + AccountUtils.getInstance().getUidValue();
        }
        // Starts the quota request and the silent version check, whose answers come back through
        // mGetQuotaResultReceiver, mGetFreeQuotaResultReceiver and mCheckUpgradeResultReceiver.
        getNetDiskSize();
        startVersionTask();
    }

    /**
     * The Handler is created while the activity is being constructed, so results are delivered on
     * that thread and the views can be touched directly. Code 1 fills the summary text and the
     * bar, code 2 reports the failure, and any other code is ignored.
     */
    final ResultReceiver mGetQuotaResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                // success
                case 1:
                    // A success result must carry a Quota parcel under EXTRA_RESULT, since its
                    // fields are read without a null check.
                    Quota quota = resultData.getParcelable("com.baidu.netdisk.EXTRA_RESULT");
                    long total = quota.total;
                    long used = quota.used;
                    NetdiskLog.debug(TAG, "total is " + total);
                    mTotalStorage.setText(Html.fromHtml(createStorageUsageString(total, used)));
                    updateProgressView(total, used);
                    break;

                // failure
                case 2:
                    mExpireTextView.setVisibility(View.GONE);
                    // The network toast and the common-error handling are checked separately, so a
                    // single failure can trigger both before the error summary is shown.
                    if (FileSystemServiceHelper.hasNetworkError(resultData)) {
                        ToastUtils.showToast(getApplicationContext(),
                                R.string.network_exception_message);
                    }
                    if (resultData.containsKey("com.baidu.netdisk.EXTRA_ERROR")) {
                        int errorCode = resultData.getInt("com.baidu.netdisk.EXTRA_ERROR");
                        AccountUtils.getInstance().handleCommonError(SettingsActivity.this, errorCode);
                    }
                    mTotalStorage.setText(getString(R.string.settings_summary_get_netdisk_error));
                    break;
            }
        };
    };

    /** 免费扩容状态 */
    private final ResultReceiver mGetFreeQuotaResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                // Only code 1 is acted on; the boolean under EXTRA_RESULT goes to updateQuotaUI,
                // and other codes are dropped.
                case 1:
                    boolean result = resultData
                            .getBoolean("com.baidu.netdisk.EXTRA_RESULT");
                    updateQuotaUI(result);
                    break;
            }
        }
    };

    final void updateQuotaUI(boolean result) {
        if (ConfigStore2.getBoolean(KEY_QUOTA_TASK_NEW, true) && result) {
        }
    }

    /**
     * ConfigStore2 key that updateQuotaUI reads, treated as true when it is absent.
     */
    static final String KEY_QUOTA_TASK_NEW = "KEY_QUOTA_TASK_NEW";

    public void onQueryTaskQuotaClicked(View v) {
        // QueryQuotaTaskActivity and the two create-task calls run only when the connectivity
        // check returns true.
        if (new ConnectivityChecker(getApplicationContext())
                .checkNetworkAndPrompt()) {
            QueryQuotaTaskActivity.startActivity(this);
            FileSystemServiceHelper.createTaskType7IfNeeded(
                    getApplicationContext(), null);
            FileSystemServiceHelper.createTaskType9IfNeeded(
                    getApplicationContext(), null);
        }
    }

    /**
     * Set only for a version check the user started. The upgrade receivers show their toasts, and
     * the update dialog opens, only while it is true.
     */
    boolean mIsVersionClicked = false;
    /**
     * Created in a field initializer, so it exists before onCreate registers it with
     * ActivityStackHelper and before initHandler hands it to the base class.
     */
    private Handler mHandler = new SettingsHandler(this);
    private boolean mIsFeedbakcClicked = false;

    public void onAboutClicked(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void onFeedBackClicked(View view) {
        // Blocks a second FeedBackActivity launch from repeated taps. The flag is set only after a
        // successful start and is cleared in onResume, so a tap made while offline can be retried.
        if (!mIsFeedbakcClicked) {
            NetdiskStatisticsLog.logEvent("click_feedback");
            if (NetworkUtils.isNetworkConnected(NetDiskApplication.getInstance())) {
                startActivity(new Intent(this, FeedBackActivity.class));
                mIsFeedbakcClicked = true;
            } else {
                ToastUtils.showLongToast(this, R.string.network_exception_message);
            }
        }
    }

    public void onVersionCheck(View view) {
        // Marks the check as started by the user and sends the answer to
        // mShowVersionDialogResultReceiver, which can open the update dialog. startVersionTask
        // instead clears the flag and uses mCheckUpgradeResultReceiver, which shows or hides the
        // new-version badge.
        mIsVersionClicked = true;
        FileSystemServiceHelper.checkUpgrade(
                getApplicationContext(), mShowVersionDialogResultReceiver, false);
    }

    private void startVersionTask() {
        mIsVersionClicked = false;
        FileSystemServiceHelper.checkUpgrade(
                getApplicationContext(), mCheckUpgradeResultReceiver, true);
    }

    /**
     * Code 0 reads the ClientUpdateInfo and shows the badge. Code 1 hides the badge and, only for
     * a check the user started, shows either the message stored under key "0" or the up-to-date
     * text.
     */
    final ResultReceiver mCheckUpgradeResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            switch (resultCode) {
                // a newer version is available
                case 0 :
                    ClientUpdateInfo updateInfo = (ClientUpdateInfo)resultData.getSerializable("CLIENT_UPDATE_INFO");
                    NetdiskLog.debug("TAG", updateInfo.mDownurl);
                    mNewVersionView.setVisibility(View.VISIBLE);
                    break;
                // no newer version or the check failed
                case 1 :
                    if (mIsVersionClicked) {
                        if (resultData.containsKey("0")) {
                            ToastUtils.showTextToast(getApplicationContext(), resultData.getString("0"));
                        } else {
                            ToastUtils.showTextToast(SettingsActivity.this, "你的百度云已是最新版本");
                        }
                    }
                    mNewVersionView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Uses the same result codes as mCheckUpgradeResultReceiver, but code 0 opens the update
     * dialog instead of showing the badge, and only while mIsVersionClicked is still set.
     */
    final ResultReceiver mShowVersionDialogResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            switch (resultCode) {
                // a newer version is available
                case 0:
                    ClientUpdateInfo updateInfo = (ClientUpdateInfo)resultData.getSerializable("CLIENT_UPDATE_INFO");
                    NetdiskLog.debug("TAG", updateInfo.mDownurl);
                    if (mIsVersionClicked) {
                        startUpdateDialogAcivity(updateInfo);
                    }
                    break;

                // no newer version or the check failed
                case 1:
                    if (mIsVersionClicked) {
                        if (resultData.containsKey("0")) {
                            ToastUtils.showTextToast(getApplicationContext(), resultData.getString("0"));
                        } else {
                            ToastUtils.showTextToast(SettingsActivity.this, "你的百度云已是最新版本");
                        }
                    }
                    mNewVersionView.setVisibility(View.GONE);
                    break;
            }

        }
    };


    public void onWifiOnlyClicked(View view) {
        showWifiTips();
    }

    //快速设置项的点击处理
    public void onQuickSearchClicked(View view) {
        SearchQuickSettingsItemView.startSearchableItemSettingActivity(this);
    }

    private void getDefaultDir() {
        SharedPreferences spf = getSharedPreferences("Setting", 0);
        String defaultDir = AppConfig.storageRootPath;
        // Uses the same precedence as onDefaultDirClicked, including copying a non-root legacy
        // value into ConfigStore2; the two places must change together.
        String defaultDirPref = spf.getString("default_directory", AppConfig.storageRootPath);
        String configDefaultDirPref = ConfigStore2.getString("default_directory", AppConfig.storageRootPath);
        if (!defaultDirPref.equals(AppConfig.storageRootPath)) {
            defaultDir = defaultDirPref;
            ConfigStore2.putString("default_directory", defaultDirPref);
            ConfigStore2.commit();
        } else if (!configDefaultDirPref.equals(AppConfig.storageRootPath)) {
            defaultDir = configDefaultDirPref;
        }
        // Both branches show the path through PathUtils.getDisplayPath, so a folder equal to the
        // storage root shows the root's display form.
        if (!defaultDir.equals(AppConfig.storageRootPath)) {
            mDefaultDownloadDir.setText(PathUtils.getDisplayPath(this, defaultDir));
        } else {
            mDefaultDownloadDir.setText(PathUtils.getDisplayPath(this, AppConfig.storageRootPath));
        }
    }

    final void getNetDiskSize() {
        // A logged-in user gets two requests running side by side: total and used space go to
        // mGetQuotaResultReceiver, and the free-expansion state goes to
        // mGetFreeQuotaResultReceiver.
        if (AccountUtils.getInstance().isLogin()) {
            FileSystemServiceHelper.getQuota2(
                    getApplicationContext(), mGetQuotaResultReceiver);

            FileSystemServiceHelper.getFreeQuota(
                    getApplicationContext(), mGetFreeQuotaResultReceiver);
        } else {
            mTotalStorage.setText(getString(R.string.settings_summary_not_login));
        }
    }

    final void updateProgressView(long total, long used) {
        ArrayList<Float> percentageInfos = new ArrayList<Float>(1);
        // The bar receives a single fraction, used over total; for 5 GB used of 20 GB it is 0.25.
        // Float division does not throw, so a total of zero yields Infinity or NaN rather than an
        // exception.
        percentageInfos.add((float) used / (float) total);
        // Using more than the quota counts as expired: 12 of 10 gives a fraction of 1.2 and
        // isExpired true, so the notice is shown and the bar is drawn in its expired state.
        boolean isExpired = used > total;
        if (isExpired) {
            mExpireTextView.setText(R.string.storage_expired);
            mExpireTextView.setVisibility(View.VISIBLE);
        } else {
            mExpireTextView.setVisibility(View.GONE);
        }
        mProgressView.updateView(percentageInfos, isExpired);
    }


    private RelativeLayout mWifiOnlyLayout;

    private void showWifiTips() {
        Context context = getApplicationContext();
        TaskManager taskManager = TaskManager.getInstance();
        boolean downloadAtWifi = ConfigStore2.getBoolean("download_at_wifi", false);
        // The dialog appears only when Wi-Fi-only is being switched off, alerts are enabled and
        // the flow alert is not yet set. setFlowAlert(true) runs first, so the next call finds it
        // set and toggles directly unless something clears it; WifiOnlyListener handles the
        // choice.
        if (downloadAtWifi && taskManager.isDisplayAlert()
                && !taskManager.isFlowAlertSet()) {
            taskManager.setFlowAlert(true);
            DialogBuilder dialogBuilder = new DialogBuilder();
            dialogBuilder.showDialogFromResources(this, R.string.wifi_dialog_tips, R.string.wifi_dialog_contents,
                    R.string.wifi_dialog_confirm, R.string.wifi_dialog_cancel);
            dialogBuilder.setListener(new WifiOnlyListener(this));
        } else {
            NetdiskStatisticsLog.logEvent("accept_wifionly_all");
            // Flips the stored flag and the checkbox together and commits, then announces the new
            // state and updates the row's content description.
            mWifiOnlyCheckBox.setChecked(!downloadAtWifi);
            ConfigStore2.putBoolean("download_at_wifi", !downloadAtWifi);
            ConfigStore2.commit();
            DialogHelper.announceAccessibilityText(this, mWifiOnlyCheckBox,
                    mWifiOnlyCheckBox.isChecked() ? getString(R.string.accessibility_selected)
                            : getString(R.string.accessibility_not_selected));
            mWifiOnlyLayout.setContentDescription(getString(R.string.upload_download_upon_wifi)
                    + (mWifiOnlyCheckBox.isChecked() ? getString(R.string.accessibility_selected)
                    : getString(R.string.accessibility_not_selected)));
            // Turning Wi-Fi-only off while any network is connected refreshes the task queues.
            // Turning it on while not on Wi-Fi shows the wait-for-Wi-Fi message when alerts are
            // enabled.
            if (downloadAtWifi) {
                if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                    taskManager.refreshTaskQueues();
                }
            } else {
                if (taskManager.isDisplayAlert()
                        && !NetworkUtils.isWifiConnected(getApplicationContext())) {
                    TaskManager.getInstance().showMessage(context, context.getString(R.string.wait_for_wifi));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Acts whenever the returned intent carries a data string.
        if (data != null && data.getDataString() != null) {
            String dataString = data.getDataString();
            String filePath = Uri.decode(dataString);
            filePath = filePath.substring(7);
            NetdiskLog.debug(TAG, "new default dir is" + filePath);
            if (!filePath.equals(mOldDefaultDir)) {
                NetdiskLog.debug(TAG, "delete cache dir: " + mOldDefaultDir + "/.cache");
            }
            SharedPreferences spf = getSharedPreferences("Setting", 0);
            // The legacy value is reset to the storage root because getDefaultDir and
            // onDefaultDirClicked let any non-root legacy value override ConfigStore2. Without
            // this reset, the newly picked folder would never be shown or offered.
            spf.edit().putString("default_directory", AppConfig.storageRootPath).commit();
            ConfigStore2.putString("default_directory", filePath);
            ConfigStore2.commit();
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("default_directory")) {
            NetdiskLog.debug(TAG, "onSharedPreferenceChanged");
        }
    }

    /**
     * Compares dotted version strings segment by segment with AppConfig.appVersion and returns
     * true only when the first differing segment is larger. For "2.3.1" against "2.2.9", the
     * second segment 3 > 2 gives true, while "2.1.9" stops with false at that segment. Equal
     * versions give false, and so does a different segment count such as "2.3", with no segments
     * compared. A non-numeric segment makes Integer.valueOf throw NumberFormatException.
     */
    private boolean checkVersionUpdate(String newVersion) {
        boolean flag = false;
        if (!NetDiskUtils.isNullOrEmpty(newVersion)){
            String newMinVersion[] = newVersion.split("\\.");
            String oldMinVersion[] = AppConfig.appVersion.split("\\.");
            if (newMinVersion.length == oldMinVersion.length){
                for(int count =0; count < newMinVersion.length; count++){
                    if (Integer.valueOf(newMinVersion[count]) > Integer.valueOf(oldMinVersion[count])){
                        flag = true;
                        break;
                    }
                    if (Integer.valueOf(newMinVersion[count]) < Integer.valueOf(oldMinVersion[count])){
                        break;
                    }
                }
            }
        }
        return flag;
    }

    final void startUpdateDialogAcivity(ClientUpdateInfo clientUpdateInfo) {
        // Passes the update info to the update helper obtained from VideoPlayerPluginManager, with
        // this activity hosting the dialog.
        VideoPlayerPluginManager.getUpdateHelper().showUpdateDialog(SettingsActivity.this, clientUpdateInfo, "百度云");
    }


    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {
    }

    @Override
    public void onConfigChanged(String key) {
        // Only "download_at_wifi" is handled. The null check covers a callback that arrives before
        // setupUI has found the checkbox.
        if (key != null && key.equals("download_at_wifi")) {
            if (mWifiOnlyCheckBox != null) {
                if (ConfigStore2.getBoolean("download_at_wifi", false)) {
                    mWifiOnlyCheckBox.setChecked(true);
                } else {
                    mWifiOnlyCheckBox.setChecked(false);
                }
            }
        }
    }

    public void onFileListSort(View view) {
        showFileSort();
    }

    int mSortRuleListPosition;

    public void showFileSort() {
        // Seeds mSortRuleListPosition with the stored rule, which is also the preselected list
        // item. Both sort listeners receive this activity rather than a value.
        int sortRule = ConfigSettings.getSortRule();
        mSortRuleListPosition = sortRule;
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.showListDialog(
                SettingsActivity.this, R.string.sort_dialog_title, -1,
                R.string.ok, R.string.cancel,
                getResources().getStringArray(R.array.sort_list_text), sortRule,
                new SortRuleItemClickListener(SettingsActivity.this));
        dialogBuilder.setListener(new SortRuleConfirmListener(SettingsActivity.this));
    }
}
