/*
 * Launch screen that decides where the app goes once it is open: it shows the welcome layout,
 * records the requested target from the start intent, and then drives login from onResume.
 * resumeState and the static FIRST_OPEN decide whether the first pass opens LoginRegisterActivity
 * or the SSO path through x.b. A successful login arrives either in onActivityResult for
 * REQUEST_LOGIN or in onLoginComplete. Both paths set up the account, backups, contact sync and
 * polling, then forward to MainActivity or to the screen named by isFromWhere, and this activity
 * finishes.
 */
package com.baidu.netdisk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.contact.ContactSDKManager;
import com.baidu.netdisk.provider.localfile.LocalFileScanner;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.smsmms.logic.task.SmsTaskManger;
import com.baidu.netdisk.task.TaskManager;
import com.baidu.netdisk.ui.presenter.RestTaskProgressQueryPolling;
import com.baidu.netdisk.util.ActivityStackHelper;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.DailyActiveManager;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.SettingUtils;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;
import com.baidu.pcs.BaiduPCSSSOInterface;
import com.baidu.pcs.x;
import com.baidu.sapi2.ui.AuthBean;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 引导页，通过isFromWhere的值决定跳转到哪个页面，isFromWhere的赋值在parseIntent函数中，通过intent传过来
 */
public class Navigate extends BaseActivity implements BaiduPCSSSOInterface {

    private static final String TAG = "Navigate";
    /**
     * Static, so it is shared by every Navigate instance in the process. doOauthLogin clears it
     * after showing the login page once, and onDestroy sets it back to true so the next Navigate
     * can show the page again.
     */
    private static boolean FIRST_OPEN = true;
    /**
     * Holds one of "search", "view", "share" or "albumsettings" as set by parseIntent, or null;
     * onLoginComplete routes on it.
     */
    private String isFromWhere = null;
    private String queryString = null;
    /**
     * Counts passes of onResume: 0 before the first login attempt, 1 after it, and 2 from then on.
     */
    private int resumeState = 0;

    NavigateHandler mActionHandler;

    /**
     * Registered and unregistered only while DialogHelper.isFlowDialogSuppressed() is true; see onCreate and
     * onDestroy.
     */
    BroadcastReceiver mReceiver = new OauthLoginReceiver(this);

    public static final int REQUEST_REGIST = 1; // 注册
    public static final int REQUEST_LOGIN = 2; // 登录
    public static final int REQUEST_WELCOME = 3; // 欢迎页

    public static final String START_FROM = "start_from";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DialogHelper.isFlowDialogSuppressed()) {
            DailyActiveManager.reportAppStart(getApplicationContext());
        }
        setContentView(R.layout.welcome);

        // mActionHandler is only assigned in initHandler, and onDestroy removes this same
        // reference.
        ActivityStackHelper.addHandler(mActionHandler);

        // The return value is discarded, so this call matters only for what getInstance itself
        // does.
        TaskManager.getInstance();

        // The receiver is registered here and unregistered in onDestroy under the same flag, so
        // the flag must read the same at both times for the two calls to pair up.
        if(DialogHelper.isFlowDialogSuppressed()) {
            DialogHelper.showFlowDialog(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.baidu.netdisk.oauthlogin");
            registerReceiver(mReceiver, filter);
        }

        parseIntent(getIntent());
        LocalFileScanner.getInstance().scan(getApplicationContext());
    }

    /**
     * 在Navigate已存在的情况下接收新的intent，不用重启Navigate就可以修改属性
     * 
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NetdiskLog.debug(TAG, "onNewIntent: " );
        // Replacing the stored intent makes getIntent() in doLogin, checkAssets and the
        // share/albumsettings routes see the new intent, not the one that first created the
        // activity.
        setIntent(intent);
        parseIntent(intent);
    }

    /**
     * 解析intent，判断跳转的目标位置
     * 
     * @param intent
     */
    public void parseIntent(Intent intent) {
        // Only the four recognised values overwrite isFromWhere. A missing or unknown start_from
        // keeps the previous target, so a new intent without the extra still routes to the old
        // one.
        if (intent != null) {
            String start_from = intent.getStringExtra(START_FROM); // 获取外部应用传入的字符串
            if (start_from != null) {
                if (start_from.equals("search") || start_from.equals("view")) { // 判断是不是从搜索跳转
                    isFromWhere = start_from;
                    // queryString is only refreshed for search and view, so a later "share" intent
                    // leaves the earlier query in place.
                    queryString = intent.getStringExtra("com.baidu.netdisk.query"); // 取出搜索关键字
                } else if (start_from.equals("share")) { // 判断是不是从分享跳转
                    isFromWhere = start_from;
                } else if (start_from.equals("albumsettings")) {
                    isFromWhere = start_from;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        NetdiskLog.debug(TAG, "onResume: resume state " + resumeState);
        super.onResume();
        // Trace when the flow dialog is not suppressed: the first resume moves 0→1 and calls
        // doOauthLogin, which on a first open while logged out starts LoginRegisterActivity.
        // Coming back from it resumes at 1, which moves to 2 and logs in again, now through x.b
        // because FIRST_OPEN is false. Any later resume logs in only if an account is already
        // logged in.
        switch (resumeState) {
            case 0:
                // While the flow dialog is suppressed and not yet finished, state stays 0, so no
                // login is attempted until a later resume finds the dialog finished.
                if(!DialogHelper.isFlowDialogSuppressed() || DialogHelper.isFlowDialogFinished()) {
                    resumeState++;
                    this.doOauthLogin();
                }
                break;
            case 1:
                resumeState++;
                this.doOauthLogin();
                break;
            case 2:
                if (AccountUtils.getInstance().isLogin()) {
                    this.doOauthLogin();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void doWelcome() {
        jump();
    }

    private void jump() {
        NetdiskLog.debug(TAG, "jump()");

        // doLogin returns false only when an account is already logged in, so the main screen is
        // shown only in that case.
        if (!doLogin()) {
            NetdiskLog.debug(TAG, "jump() showMainActivity()");
            if (NetDiskUtils.checkApkVersionChanged()) {
                ConfigStore2.putBoolean("need_to_show", true);
                ConfigStore2.commit();
            }
            showMainActivity();
        }
    }

    /**
     * 首次打开且未登录时打开登录注册页面，否则走SSO登录
     */
    final void doOauthLogin() {
        // Both this activity and its BaiduPCSSSOInterface callbacks are handed to x.b in the else
        // branch. onLoginComplete, onLoginCancel and onLoginException are those callbacks.
        if (FIRST_OPEN && !AccountUtils.getInstance().isLogin()) {
            FIRST_OPEN = false;
            LoginRegisterActivity.startActivityForResult(this, REQUEST_WELCOME);
        } else {
            ConfigStore.putBoolean("wifi_config_switch_tips", true);
            ConfigStore.commit();
            x.b(Navigate.this, Navigate.this);
        }
    }

    /**
     * 进入主界面
     * */
    final void showMainActivity() {
        NetdiskLog.debug(TAG, "showMainActivity");
        Intent intent = new Intent(Navigate.this, MainActivity.class);

        // MainActivity is started only when logged in, but the frontdesk report, transition and
        // finish run either way. When logged out, Navigate simply closes.
        if (AccountUtils.getInstance().isLogin()) {
            startActivity(intent);
        }

        // sendActiveUser
        NetdiskLog.debug(TAG, "sendActiveUser：注册登录成功");
        DailyActiveManager.reportFrontdesk();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    /*
     * 未登录时打开登录页面或执行登录路由任务，已登录时返回false
     */
    private boolean doLogin() {
        // Stays true whenever a login flow is started, and becomes false only when already logged
        // in.
        boolean result = true;
        ConfigStore.putBoolean("on_wifi_config_switch_tips", true);
        ConfigStore.commit();

        SimpleDateFormat sdf = new SimpleDateFormat(
                "", Locale.SIMPLIFIED_CHINESE);
        sdf.applyPattern("yyyy年MM月dd日 HH时mm分ss秒");
        Date date = new Date(System.currentTimeMillis());
        NetdiskLog.debug(TAG, "doLogin time" + sdf.format(date));

        if (!AccountUtils.getInstance().isLogin()) {
            // The route task is chosen when the intent carries a data URI, as
            // startFromTransferForLogin sets, or when HAS_OPENED_TRANSFER_VERSION has never been
            // stored. Otherwise the login page opens with REQUEST_LOGIN, whose result comes back
            // in onActivityResult.
            if (getIntent().getData() != null || !ConfigStore.contains("HAS_OPENED_TRANSFER_VERSION")) {
                LoginRouteTask loginRouteTask = null;
                loginRouteTask = new LoginRouteTask(this);
                loginRouteTask.execute();
                NetdiskLog.debug(TAG, "wap2netdisk login data = " + getIntent().getData());
            } else {
                LoginRegisterActivity.startActivityForResult(this, REQUEST_LOGIN);
                NetdiskLog.debug(TAG, "normal login");
            }

            NetdiskLog.debug(TAG, "do netdisk login");
        } else {
            result = false;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        NetdiskLog.debug(TAG, "-----------------Navigate onDestroy");
        ActivityStackHelper.removeHandler(mActionHandler);
        // 注销广播接收者
        if(DialogHelper.isFlowDialogSuppressed()) {
            unregisterReceiver(mReceiver);
            DialogHelper.dismissFlowDialog();
        }
        // Resetting here lets the next Navigate instance show the login/register page on its first
        // resume again.
        FIRST_OPEN = true;
        NetdiskLog.close(); // 关闭log流
        super.onDestroy();
    }

    /**
     * 捕获登录或注册返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_WELCOME results are not handled here; after that page returns, the flow carries
        // on from onResume through resumeState.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                if (b != null) {
                    NetdiskLog.debug(TAG, "onActivityResult:bundle keys:" + b.keySet());
                    NetdiskLog.debug(TAG, "netdisk login return");
                    String bduss = b.getString("bduss");
                    NetdiskLog.debug(TAG, "netdisk login get bduss:" + !TextUtils.isEmpty(bduss));
                    String ptoken = b.getString("ptoken");
                    String stoken = b.getString("stoken");
                    String username = b.getString("username");
                    String uid = b.getString("uid");
                    String auth = b.getString("auth");
                    String email = b.getString("email");
                    String weakpass = b.getString("weakpass");
                    String sapi_osType = b.getString("osType");
                    String sapi_isBinded = b.getString("isBinded");
                    String sapi_osSex = b.getString("osSex");
                    String sapi_osHeadurl = b.getString("osHeadurl");
                    String sapi_osUserName = b.getString("osUsername");
                    String sapi_accountType = b.getString("accountType");
                    // The bundle key is read exactly as written here ("fristLogin"), so the sender
                    // must use that spelling.
                    String sapi_firstLogin = b.getString("fristLogin");


                    NetdiskLog.debug(TAG, "onActivityResult setUid=" + uid);
                    ConfigStore.putString("last_username", username);
                    ConfigStore.commit();

                    AuthBean authBean = new AuthBean();
                    authBean.passportUname = username;
                    authBean.bduid = uid;
                    authBean.phoenixToken = ptoken;
                    authBean.stoken = stoken;
                    authBean.osType = sapi_osType;
                    authBean.osSex = sapi_osSex;
                    authBean.osHeadurl =  sapi_osHeadurl;
                    // Parsed only when the string is non-empty and all digits: "1" gives 1, while
                    // "" or "a1" leave isBinded at its default.
                    if (!TextUtils.isEmpty(sapi_isBinded) && TextUtils.isDigitsOnly(sapi_isBinded)) {
                        authBean.isBinded =  Integer.valueOf(sapi_isBinded);
                    }
                    authBean.osUsername = sapi_osUserName;
                    authBean.accountType = sapi_accountType;
                    authBean.firstLogin = sapi_firstLogin;
                    authBean.bduss = bduss;
                    AccountUtils.getInstance().updateFromAuthBean(authBean);


                    // Both config stores are reloaded after the account update, so later reads in
                    // this method, such as the backup switches, go through the reloaded stores.
                    ConfigStore2.reload();
                    ConfigStore.reload();

                    AccountUtils.getInstance().refreshLockPasswordState();
                    AccountUtils.getInstance().refreshHasLockPassword();
                    AppConfig.maxRetryCount = 0;// 清除重试次数
                    AccountUtils.getInstance().ensureAccountId(getApplicationContext());
                    // startBackup below runs on the instance obtained after this destroy.
                    AlbumBackupRestoreManager.getInstance().destroy();
                    AlbumBackupRestoreManager.getInstance();
                    NetdiskLog.info(TAG, "startbackup");
                    if (NetDiskUtils.isPhotoAutoBackupOn() || NetDiskUtils.isVideoAutoBackupOn()) {
                        AlbumBackupRestoreManager.getInstance().startBackup();
                        NetdiskService.sendRegisterAlbumObserver(getApplicationContext());
                    }
                    SettingUtils.refresh();
                    ConfigStore2.putBoolean("need_to_show", false);
                    ConfigStore2.commit();
                    SmsTaskManger.getInstance().startAutoBackup();
                    NetdiskService.sendRegisterSmsObserver(getApplicationContext());
                    ContactSDKManager.getInstance().resetInstance();
                    ContactSDKManager.getInstance().startContactSync(5);
                    RestTaskProgressQueryPolling.getInstance().startPolling();
                    NetdiskStatisticsLogForMutilFields.getInstance().start();
                    showMainActivity();
                    finish();
                }
            } else {
                // Any non-OK login result closes the launcher without opening another screen.
                finish();
            }
        } else if (requestCode == REQUEST_REGIST) {
            if (resultCode == RESULT_OK) {

                NetdiskLog.debug(TAG, "netdisk reg return");
                // A successful registration only prepares the account id and album manager here
                // and does not navigate.
                AccountUtils.getInstance().ensureAccountId(this);
                AlbumBackupRestoreManager.getInstance().destroy();
            }
        }
    }

    @Override
    protected int getLayoutId() {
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
        mActionHandler = new NavigateHandler(this);
        return mActionHandler;
    }

    @Override
    protected void initListener(Context context) {

    }

    private void checkAssets() {
        if (getIntent().getData() != null || !ConfigStore.contains("HAS_OPENED_TRANSFER_VERSION")) {
            TransferRouteTask transferRouteTask = null;
            transferRouteTask = new TransferRouteTask(this);
            transferRouteTask.execute();
        } else {
            showMainActivity();
        }
    }

    public static void startFromTransferForLogin(Activity activity, Uri uri) {
        // The URI becomes the intent data, so doLogin and checkAssets take their route-task branch
        // for this launch.
        activity.startActivity(new Intent(activity.getApplicationContext(), Navigate.class).setData(uri));
    }

    public void tokenExpires() {
        NetdiskLog.debug(TAG, "tokenExpires");
    }

    @Override
    public void onAuthChanged(Bundle arg0) {
        NetdiskLog.debug(TAG, "onAuthChanged");
    }

    @Override
    public void onLogout() {
        NetdiskLog.debug(TAG, "onLogout");
    }

    @Override
    public void onLoginCancel() {
        finish();
        NetdiskLog.debug(TAG, "onLoginCancel");
    }

    @Override
    public void onLoginComplete(Bundle retBundle) {
        // A null bundle does nothing, and the activity stays open.
        if (retBundle != null) {
            NetdiskLog.debug(TAG, "onLoginComplete()");
            doAfterLoginSucc(retBundle);
            // 根据来源跳转到对应页面
            if (isFromWhere != null) {
                if (isFromWhere.equalsIgnoreCase("search")) {
                    NetdiskLog.debug(TAG, "isFromWhere=" + isFromWhere + ", queryString=" + queryString);
                    Intent intent = new Intent(Navigate.this, SearchActivity.class);
                    intent.putExtra("com.baidu.netdisk.query", queryString);
                    intent.putExtra("com.baidu.netdisk.action", "search");
                    startActivity(intent);
                    finish();
                } else if (isFromWhere.equalsIgnoreCase("view")) {
                    NetdiskLog.debug(TAG, "isFromWhere=" + isFromWhere + ", queryString=" + queryString);
                    Intent intent = new Intent(Navigate.this, SearchActivity.class);
                    intent.putExtra("com.baidu.netdisk.query", queryString);
                    intent.putExtra("com.baidu.netdisk.action", "view");
                    startActivity(intent);
                    finish();
                } else if (isFromWhere.equalsIgnoreCase("share")) {
                    NetdiskLog.debug(TAG, "isFromWhere=" + isFromWhere);
                    // Share and albumsettings reuse the launching intent with only its class
                    // replaced, so all extras and data from the caller are forwarded unchanged.
                    Intent intent = getIntent();
                    intent.setClass(getApplicationContext(), ReceiveShareFileActivity.class);
                    startActivity(intent);
                    finish();
                } else if (isFromWhere.equalsIgnoreCase("albumsettings")) {
                    NetdiskLog.debug(TAG, "isFromWhere=" + isFromWhere);
                    Intent intent = getIntent();
                    intent.setClass(getApplicationContext(), AlbumSettings.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                showMainActivity();
            }
        }
    }

    @Override
    public void onLoginException() {
        finish();
        NetdiskLog.debug(TAG, "onLoginException");
    }

    @Override
    public void onLogoutComplete(boolean arg0) {
        NetdiskLog.debug(TAG, "onLogoutComplete");
    }

    /**
     * 保存登录信息并初始化用户相关数据
     */
    private void doAfterLoginSucc(Bundle retBundle) {
        AppConfig.maxRetryCount = 0;// 清除重试次数
        // These keys ("userid", "username", "BDUSS") differ from the ones read in
        // onActivityResult, since this bundle comes from the SSO callback.
        String uid = retBundle.getString("userid");
        String userName = retBundle.getString("username");
        String bduss = retBundle.getString("BDUSS");
        NetdiskLog.debug(TAG, "userid:" + uid + ", username:" + userName);

        AccountUtils.getInstance().setUid(uid);
        AccountUtils.getInstance().setUserName(userName);
        AccountUtils.getInstance().setBduss(bduss);
        AccountUtils.getInstance().ensureAccountId(NetDiskApplication.getContext());
        ConfigStore2.reload();
        ConfigStore.reload();
        ConfigStore.putString("last_username", userName);
        ConfigStore.commit();
        AccountUtils.getInstance().refreshLockPasswordState();
        AccountUtils.getInstance().refreshHasLockPassword();
        AlbumBackupRestoreManager.getInstance().destroy();
        AlbumBackupRestoreManager.getInstance();
        if (NetDiskUtils.isPhotoAutoBackupOn() || NetDiskUtils.isVideoAutoBackupOn()) {
            AlbumBackupRestoreManager.getInstance().startBackup();
            NetdiskService.sendRegisterAlbumObserver(NetDiskApplication.getContext());
        }
        SettingUtils.refresh();
        ConfigStore2.putBoolean("need_to_show", false);
        ConfigStore2.commit();
        ContactSDKManager.getInstance().resetInstance();
        ContactSDKManager.getInstance().startContactSync(5);
        RestTaskProgressQueryPolling.getInstance().startPolling();
        NetdiskStatisticsLogForMutilFields.getInstance().start();
        // If the value is false or absent (defaulting to false), false is written and committed,
        // which stores the key explicitly. A stored true is left untouched.
        if (!ConfigStore2.getBoolean("download_at_wifi", false)) {
            ConfigStore2.putBoolean("download_at_wifi", false);
            ConfigStore2.commit();
        }
        ConfigStore.putBoolean("is_coupon_tip_show", false);

    }

}
