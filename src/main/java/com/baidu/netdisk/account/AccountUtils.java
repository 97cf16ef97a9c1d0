/*
 * Keeps the signed-in account's details in memory as a process-wide singleton and copies them to
 * the account provider through AccountDataSource. Construction loads the first stored account row.
 * If there is none but ConfigStore holds a bduss, it reads ConfigStore and either copies those
 * values in the background or deletes the old files. Setting a non-empty bduss, directly or via
 * updateFromAuthBean, writes all in-memory fields back in one batch. A bduss-invalid error code
 * clears memory, AppConfig caches and the current-login flag, then shows at most one expiry dialog
 * per activity.
 */
package com.baidu.netdisk.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.storage.db.NetDiskDatabase;
import com.baidu.netdisk.util.AppConfig;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NotificationHelper;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk_ss.R;
import com.baidu.sapi2.ui.AuthBean;

import java.io.File;
import java.util.HashMap;

public class AccountUtils implements AccountErrorCode
{

    /**
     * Maps an activity's class name to the expiry dialog shown for it, so each activity has at
     * most one open.
     */
    private HashMap<String, Dialog> dialogs = new HashMap<String, Dialog>();

    private String bduss;
    private String userName;
    private String uid;
    private String phone;
    private String pToken;
    private String auth;
    private String stoken; 
    private String weakPass;
    private String email;
    /**
     * Numeric columns are held as strings, and commitAccount parses them back only when they are
     * all digits.
     */
    private String osType;
    private String osSex;
    private String osHeadUrl;
    private String osIsBinded;
    private String osUsername;
    private String accountType;
    private String firstLogin;
    private boolean lockPasswordEnabled;
    private boolean hasLockPassword;

    /**
     * 0 until ensureAccountId first runs. After that it is the account table's row id, or -1 when
     * there is no uid.
     */
    private int accountId = 0;

    /**
     * How requests prove who the user is: with the BDUSS session cookie of the passport, or with an
     * OAuth access token.
     */
    public enum AuthType {
        BDUSS,
        AccessToken
    }

    /**
     * Mutable static that defaults to BDUSS; nothing in this class changes it.
     */
    public static AuthType authType = AuthType.BDUSS; 

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile AccountUtils instance = null;

    private final AccountDataSource dataSource;

    private AccountUtils()
    {
        dataSource = new AccountDataSource();
        loadAccount();
    }

    /**
     * The lock is taken only while no instance exists. The inner null check stops two threads that
     * both passed the outer check from each building one.
     */
    public static AccountUtils getInstance() {
        if (instance == null) {
            synchronized(AccountUtils.class) {
                if (instance == null) {
                    instance = new AccountUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 日志中不输出 bduss 原文
     */
    private static String maskToken(String token) {
        // Empty input is echoed so logs still show whether a token exists. null logs "null", ""
        // logs nothing, and any other value logs "***".
        return TextUtils.isEmpty(token) ? String.valueOf(token) : "***";
    }

    private void loadAccount()
    {
        NetdiskLog.debug("AccountUtils", "init account " + userName + maskToken(bduss));
        Cursor cursor = dataSource.queryAccount();
        if (cursor == null) {
            return;
        }
        // A stored row takes priority. ConfigStore is consulted only when the provider returned no
        // row at all.
        if (cursor.moveToFirst()) {
            fillFromCursor(cursor);
        } else if (ConfigStore.contains("account_bduss")) {
            loadFromPrefs();

            if (!TextUtils.isEmpty(bduss)) {
                // A ConfigStore login without uid cannot form a row, since account_uid is NOT
                // NULL. So the prefs file, the in-memory fields, ConfigStore and yidisk.db are
                // removed, but only when that prefs file exists.
                if (TextUtils.isEmpty(uid)) {
                    // 旧配置中没有 uid：删除旧配置文件和旧数据库
                    File shardPrefsFile = new File("/data/data/" + AppConfig.packageName + "/shared_prefs/", "globalbaidunetdisk.ini");
                    if (shardPrefsFile.exists()) {
                        shardPrefsFile.delete();
                        clearFields();
                        ConfigStore.clear();                        
                        NetDiskApplication.getInstance().deleteDatabase("yidisk.db");
                    }
                } else {
                    // Copies the fields just read from ConfigStore into the provider on a
                    // background thread through commitAccount.
                    new CommitAccountTask(this).execute((Void) null);
                }                
            }
            // Runs whenever ConfigStore held a bduss, whether or not its values were copied.
            new ClearAccountTask(this).execute((Void) null);
            NetdiskLog.debug("AccountUtils", "oldBduss = " + null + ",mUserName=" + userName + "mBduss=" + maskToken(bduss));
        }
        cursor.close();
        NetdiskLog.debug("AccountUtils", "oldBduss = " + null + ",mUserName=" + userName + "mBduss=" + maskToken(bduss));
        NetdiskLog.debug("AccountUtils", "init2 account" + userName + maskToken(bduss));
    }

    /**
     * Indices are positions in AccountContract.Query.projection, so that order and these numbers
     * must change together. An osType of 0 becomes null so commitAccount skips it, while
     * osIsBinded, accountType and firstLogin turn 0 into "0". Lock is enabled only when index 19
     * holds 1, and hasLockPassword is true when index 17 is non-empty.
     */
    private void fillFromCursor(Cursor cursor)
    {
        bduss = cursor.getString(5);
        userName = cursor.getString(2);
        uid = cursor.getString(1);
        phone = cursor.getString(3);
        auth = cursor.getString(6);
        stoken = cursor.getString(8);
        pToken = cursor.getString(7);
        weakPass = cursor.getString(9);
        email = cursor.getString(4);
        int tempOsType = cursor.getInt(11);
        if (tempOsType == 0) {
            osType = null;
        } else {
            osType = String.valueOf(tempOsType);
        }
        osSex = cursor.getString(12);
        osHeadUrl = cursor.getString(13);
        osIsBinded = String.valueOf(cursor.getInt(10));
        osUsername = cursor.getString(14);
        accountType = String.valueOf(cursor.getInt(15));
        firstLogin = String.valueOf(cursor.getInt(16));
        lockPasswordEnabled = (1 == cursor.getInt(19));
        hasLockPassword = !TextUtils.isEmpty(cursor.getString(17));
    }

    /**
     * Every value, numeric ones included, is read as a string; the key first_login feeds
     * firstLogin. The two lock flags are not read here and keep their defaults.
     */
    private void loadFromPrefs()
    {
        bduss = ConfigStore.getString("account_bduss", (String)null);
        userName = ConfigStore.getString("account_name", (String)null);
        uid = ConfigStore.getString("account_uid", (String)null);
        phone = ConfigStore.getString("account_phone", (String)null);
        auth = ConfigStore.getString("account_auth", (String)null);
        stoken = ConfigStore.getString("account_stoken", (String)null);
        pToken = ConfigStore.getString("account_ptoken", (String)null);
        weakPass = ConfigStore.getString("account_weakpass", (String)null);
        email = ConfigStore.getString("account_email", (String)null);
        osType = ConfigStore.getString("account_os_type", (String)null);
        osSex = ConfigStore.getString("account_os_sex", (String)null);
        osHeadUrl = ConfigStore.getString("account_os_headurl", (String)null);
        osIsBinded = ConfigStore.getString("account_os_is_binded", (String)null);
        osUsername = ConfigStore.getString("account_os_username", (String)null);
        accountType = ConfigStore.getString("account_type", (String)null);
        firstLogin = ConfigStore.getString("first_login", (String)null);
    }

    /**
     * Depends only on bduss being non-empty; uid and the other fields are not checked.
     */
    public boolean isLogin()
    {
        boolean flag;
        if (!TextUtils.isEmpty(bduss))
            flag = true;
        else
            flag = false;
        NetdiskLog.debug("AccountUtils", "isLogin=" + flag);
        return flag;
    }


    /**
     * A non-zero maxRetryCount makes handleCommonError skip new expiry dialogs until another error
     * code reaches its default branch and resets it to 0. Removing the entry frees this activity's
     * slot.
     */
    void dismissExpiredDialog(Activity activity, String activityName)
    {
        AppConfig.maxRetryCount++;
        NetDiskUtils.logoutFromActivity(activity, true);
        dialogs.remove(activityName);
    }

    public boolean handleCommonError(Activity activity, int errno)
    {
        NetdiskLog.debug("AccountUtils", "commonErrorHandling(), errno=" + errno + ", fromActivity=" + activity);
        // The default label matches only when no named case does, even though it is written first.
        // Any other code resets maxRetryCount and returns false, so only the two named codes
        // report the error as handled.
        switch (errno) {
            default:
            AppConfig.maxRetryCount = 0;
            return false;

            case ERROR_NOT_TEST_USER:
            NetdiskLog.debug("AccountUtils", "Common.result_not_test_user:-25");
            break;

            case ERROR_BDUSS_INVALID:
            {
                // Account data is cleared before the dialog checks, so it happens even when no
                // dialog is shown.
                NotificationHelper.cancelAllNotifications(activity);
                resetAccountInfo(activity);

                final String activityName = activity.getComponentName().getClassName();
                Dialog dialog = dialogs.get(activityName);

                // A finishing activity, or one whose dialog is still showing, gets no second
                // dialog, yet the error still counts as handled.
                if (activity.isFinishing() || (dialog != null) && (dialog.isShowing())) {
                    return true;
                }         
                
                final DialogInterface.OnClickListener okClickListener = new RetryLoginClickListener(this, activity, activityName);
                if(AppConfig.maxRetryCount != 0){
                    return true;
                }
                dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.account_expire_title)
                .setMessage(R.string.account_expire_text)
                .setPositiveButton(R.string.ok, okClickListener)
                .setOnCancelListener(new RetryLoginCancelListener(this, activity, activityName))
                .create();
                // Touching outside does not close the dialog, so it ends through OK or cancel,
                // which go to RetryLoginClickListener and RetryLoginCancelListener.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                dialogs.put(activityName, dialog);
                break;
            }
        }

        return true;
    }

    public void resetAccountInfo(Context context)
    {
        // Any exception in these steps is logged below and not rethrown, and the remaining steps
        // are skipped.
        try
        {
            // Read before clearAllInfo nulls bduss, so ClearUserDataRunnable receives the old
            // value on its own thread.
            String currentBduss = getBduss();
            clearData();
            NetdiskLog.debug("token_debug", "commonErrorHandling() invalidate old token=" + maskToken(bduss));
            clearAllInfo(context);
            (new Thread(new ClearUserDataRunnable(this, currentBduss, context))).start();
            NetdiskLog.debug("AccountUtils", "invalidateAuthToken = " + maskToken(bduss));
            NetdiskLog.debug("token_debug", "in AccountUtils resetAccountInfo");
        }
        catch(Exception e)
        {
            NetdiskLog.error("AccountUtils", "resetAccountInfo error:" + e.toString(), e);            
        }
    }

    /**
     * Zeroes AppConfig counters and empties its shared collections. Account fields and the
     * provider are left alone.
     */
    public void clearData() {
        NetdiskLog.debug("token_debug", "in AccountUtils clearData token = null");
        AppConfig.retryIntervalSeconds = 0;
        AppConfig.uploadThreadCount = 0;
        AppConfig.thumbnailCacheSize = 0;
        AppConfig.pageSize = 0;
        AppConfig.viewMode = 0;
        AppConfig.downloadQueue.clear();
        AppConfig.uploadQueue.clear();
        AppConfig.recentFiles.clear();
        AppConfig.favoriteFiles.clear();
        AppConfig.historyEntries.clear();
        AppConfig.ignoredPaths.clear();
    }

    /**
     * Synchronized so concurrent calls on this instance do not both see -1 and insert the uid
     * twice. The result is the existing row id, the new row id cast from long to int, or -1 when
     * there is no uid, and it is stored through setAccountId.
     */
    public synchronized int ensureAccountId(Context context)
    {
        String currentUid = uid;
        NetdiskLog.debug("AccountUtils", "uid=" + currentUid);

        int result;
        if (!TextUtils.isEmpty(currentUid)) {
            result = queryAccountId(currentUid);
            NetdiskLog.debug("AccountUtils", "getaccoutbyuid accountid=" + result);
            if (result == -1) {
                ContentValues values = new ContentValues();
                values.put("account", currentUid);

                long rowId = NetDiskDatabase.getInstance().insert("account", null, values);
                int insertedId = (int)rowId;
                NetdiskLog.debug("AccountUtils", "insert new account by uid");
                NetdiskLog.debug("AccountUtils", "insert accountid=" + insertedId);
                result = insertedId;
            }               
        } else {
            result = -1;
        }
        NetdiskLog.debug("AccountUtils", "finally result=" + result);
        setAccountId(result);
        return result;
    }
   
    /**
     * Returns -1 when uid is null, the query gives no cursor or no row matches; otherwise the
     * first matching _id.
     */
    public  int queryAccountId(String uid) {
        int result = -1;
        if (uid != null) {
            Cursor ccursor = NetDiskDatabase.getInstance().query("account",new String[]{"_id"},
                "account=?",new String[]{uid},null,null,null);
            if (ccursor != null) {
                try {
                    if (ccursor.getCount() > 0) {
                        if (ccursor.moveToFirst()) {
                            result = ccursor.getInt(0);
                        }
                    }
                } finally {
                    ccursor.close();
                }
            }
        }
        return result;
    }


    /**
     * Clears the provider's current-login flag first, then the in-memory fields and both lock
     * flags. Always returns true.
     */
    private boolean clearAllInfo(Context context)
    {
        clearCurrentLogin(context);
        clearFields();
        hasLockPassword = false;
        lockPasswordEnabled = false;
        return true;
    }

    /**
     * Leaves lockPasswordEnabled, hasLockPassword and accountId as they are.
     */
    private void clearFields()
    {
        bduss = null;
        userName = null;
        uid = null;
        phone = null;
        auth = null;
        stoken = null;
        pToken = null;
        weakPass = null;
        email = null;
        osType = null;
        osSex = null;
        osHeadUrl = null;
        osIsBinded = null;
        osUsername = null;
        accountType = null;
        firstLogin = null;
    }

    public int getAccountId()
    {
        if (accountId == -1) {
            NetdiskLog.warn("AccountUtils", "accountId = " + accountId);
        }
        NetdiskLog.debug("AccountUtils", "accountId=" + accountId);
        return accountId;
    }

    private void setAccountId(int accountId)
    {
        this.accountId = accountId;
    }
    
    /**
     * 获取bduss
     */
    public String getBduss()
    {
        return bduss;
    }

    /**
     * 保存bduss
     */
    public void setBduss(String bduss)
    {
        // An empty or null bduss only sets the field. A non-empty one also writes every in-memory
        // field to the provider and marks that account current.
        NetdiskLog.debug("token_debug", "setBduss = " + maskToken(bduss));
        this.bduss = bduss;
        if (!TextUtils.isEmpty(bduss)) {
            commitAccount();
        }
    }

    /**
     * 将当前账户信息写入数据库
     */
    final synchronized void commitAccount() {
        NetdiskLog.debug("AccountUtils", "account commit");
        // Only non-empty fields enter the Bundle, so an update keeps stored columns whose field is
        // empty. Numeric strings go in only when all digits: "2" becomes 2, while "-1" is left
        // out. Provider errors are logged, not rethrown, so memory may then differ from storage.
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(userName)) {
            bundle.putString("account_name", userName);
        }
        if (!TextUtils.isEmpty(uid)) {
            bundle.putString("account_uid", uid);
        }
        if (!TextUtils.isEmpty(phone)) {
            bundle.putString("account_phone", phone);
        }

        if (!TextUtils.isEmpty(bduss)) {
            bundle.putString("account_bduss", bduss);
        }
        if (!TextUtils.isEmpty(pToken)) {
            bundle.putString("account_ptoken", pToken);
        }
        if (!TextUtils.isEmpty(stoken)) {
            bundle.putString("account_stoken", stoken);
        }
        if (!TextUtils.isEmpty(auth)) {
            bundle.putString("account_auth", auth);
        }
        if (!TextUtils.isEmpty(weakPass)) {
            bundle.putString("account_weakpass", weakPass);
        }
        if (!TextUtils.isEmpty(email)) {
            bundle.putString("account_email", email);
        }

        if (!TextUtils.isEmpty(osType) && TextUtils.isDigitsOnly(osType)) {
            bundle.putInt("account_os_type", Integer.parseInt(osType));
        }
        if (!TextUtils.isEmpty(osSex)) {
            bundle.putString("account_os_sex", osSex);
        }
        if (!TextUtils.isEmpty(osHeadUrl)) {
            bundle.putString("account_os_headurl", osHeadUrl);
        }
        if (!TextUtils.isEmpty(osIsBinded) && TextUtils.isDigitsOnly(osIsBinded)) {
            bundle.putInt("account_os_is_binded", Integer.parseInt(osIsBinded));
        }
        

        if (!TextUtils.isEmpty(osUsername)) {
            bundle.putString("account_os_username", osUsername);
        }
        if (!TextUtils.isEmpty(accountType) && TextUtils.isDigitsOnly(accountType)) {
            bundle.putInt("account_type", Integer.parseInt(accountType));
        }
        if (!TextUtils.isEmpty(firstLogin) && TextUtils.isDigitsOnly(firstLogin)) {
            bundle.putInt("is_first_login", Integer.parseInt(firstLogin));
           
        }
        try {
            dataSource.saveAccount(bundle);
        } catch (RemoteException e) {
            NetdiskLog.error("AccountUtils", "", e);
        } catch (OperationApplicationException e) {
            NetdiskLog.error("AccountUtils", "", e);
        }
    }
    
    public String getUidValue(){
        return getUid();
    }
    
    /**
     * 判断是否为当前登录的账户（按 uid 或用户名）
     */
    public boolean isCurrentAccount(String uidOrUserName) {
        return (!TextUtils.isEmpty(uidOrUserName) && (uidOrUserName.equals(getUid()) || uidOrUserName.equals(getUserName())));
    }

    /**
     * 从 AuthBean 中收集用户信息
     * 
     * @param authBean 授权信息
     */
    public void updateFromAuthBean(AuthBean authBean) {
        if (authBean == null) {
            return;
        }

        // Fields are set before setBduss because its commit reads them. auth, email and weakPass
        // are nulled, so commitAccount leaves them out and an existing row keeps its stored values
        // for those columns.
        userName = authBean.passportUname;
        uid = authBean.bduid;
        pToken = authBean.phoenixToken;
        auth = null;
        email = null;
        stoken = authBean.stoken;
        weakPass = null;
        osType = authBean.osType;
        osSex = authBean.osSex;
        osHeadUrl = authBean.osHeadurl;
        osIsBinded = String.valueOf(authBean.isBinded);
        osUsername = authBean.osUsername;
        accountType = authBean.accountType;
        firstLogin = authBean.firstLogin;
        // An empty bduss here skips the commit, so the new fields stay only in memory.
        setBduss(authBean.bduss);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
    
    public String getOsType(){
        return osType;
    }    
    
    public boolean isLockPasswordEnabled() {
        return lockPasswordEnabled;
    }

    public boolean checkPassword(String password) {
        // Checks against the provider row for the current uid through a separate
        // AccountDataSource, not against the cached flags.
        AccountDataSource dataSource = new AccountDataSource();
        return dataSource.checkLockPassword(getUid(), password);
    }
    
    public String getDisplayName() {
        String displayName;
        // Falls back from user name to phone. When accountType is "1", a non-empty osUsername
        // overrides both. Signed out, it returns the settings_summary_not_login string.
        if(this.isLogin()){
            displayName = getUserName();
            if(TextUtils.isEmpty(displayName)) {
                displayName = phone;
            }
            if(accountType != null && accountType.equals("1")) {
                if (!TextUtils.isEmpty(osUsername)) {
                    displayName = osUsername;
                }
            }
        }else{
            displayName = NetDiskApplication.appContext.getResources().getString(R.string.settings_summary_not_login);
        }
        return displayName;
    }
    
    public String getAccountTypeName() {
        String result;
        result = NetDiskApplication.appContext.getResources().getString(R.string.baidu_account);
        // Only accountType "1" with an osType set gets a social label; every other case keeps the
        // baidu_account label.
        if(accountType != null && accountType.equals("1") && !TextUtils.isEmpty(osType)) {
            result = getOsTypeName(Integer.parseInt(osType));
        }
        return result;
    }
    
    private String getOsTypeName(int osType) {
        String typeName;
        // An accountType containing "2" anywhere, such as "2" or "12", returns the baidu_account
        // label before the switch.
        if(accountType != null && accountType.contains(String.valueOf(2))) {
            return NetDiskApplication.appContext.getResources().getString(R.string.baidu_account);
        }
        
        // For example, osType 2 gives the set_ostype_sina string followed by set_Colon. Codes
        // other than 1, 2, 4 and 15 give baidu_account.
        switch (osType) {
            case 1:
                typeName = getStringById(R.string.set_ostype_renren) + getStringById(R.string.set_Colon);
                break;
            case 2:
                typeName = getStringById(R.string.set_ostype_sina) + getStringById(R.string.set_Colon);
                break;
            case 4:
                typeName = getStringById(R.string.set_ostype_tencent) + getStringById(R.string.set_Colon);
                break;
            case 15:
                typeName = getStringById(R.string.set_ostype_qq) + getStringById(R.string.set_Colon);
                break;
            default:
                typeName = NetDiskApplication.appContext.getResources().getString(R.string.baidu_account);
                break;
        }
        
        return typeName;
    }

    private String getStringById(int res) {
        return NetDiskApplication.appContext.getString(res);
    }
    
    private void clearCurrentLogin(Context context) {
        dataSource.clearCurrentLogin(context);
    }
    
    /**
     * Does nothing without a uid. A disabled flag in the provider also clears hasLockPassword; an
     * enabled one leaves it as cached.
     */
    public void refreshLockPasswordState() {
        if (!TextUtils.isEmpty(uid)) {
            lockPasswordEnabled = dataSource.isLockPasswordEnabled(uid);
            if (!lockPasswordEnabled) {
                hasLockPassword = false;
            }
        }
    }
    
    /**
     * The cached flag changes at once, while the provider write runs later on
     * SetLockPasswordEnabledTask. Disabling also clears hasLockPassword, in line with the blanked
     * hash that AccountDataSource writes.
     */
    public void setLockPasswordEnabled(boolean enabled) {
        if (!TextUtils.isEmpty(uid)) {
            lockPasswordEnabled = enabled;
            new SetLockPasswordEnabledTask(this).execute(uid, enabled);
            if (!enabled) {
                hasLockPassword = false;
            }
        }
    }

    public boolean hasLockPassword() {
        return hasLockPassword;
    }

    public void refreshHasLockPassword() {
        // Unlike the other lock methods, this runs without checking that uid is set.
        hasLockPassword = dataSource.hasLockPassword(uid);
    }

    public void setLockPassword(String password) {
        if (!TextUtils.isEmpty(uid)) {
            // The write runs on SetLockPasswordTask, while both cached flags change at once: off
            // for an empty password, on otherwise.
            new SetLockPasswordTask(this).execute(uid, password);
            if (TextUtils.isEmpty(password)) {
                hasLockPassword = false;
                lockPasswordEnabled = false;
            } else {
                hasLockPassword = true;
                lockPasswordEnabled = true;
            }
        }
    }
}
