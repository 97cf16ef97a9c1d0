/*
 * Starts user-config service requests and reads or writes user config through AlbumBackupApi with
 * bounded retries. The request methods only build Intents for UserConfService, while
 * getUserConfWithRetry and setUserConfWithRetry make the network calls. Each retry is a recursive
 * call through a small helper that raises the count until it reaches 2. Every attempt first checks
 * that the passed bduss still matches the signed-in account, so a switch of account ends the
 * retries with false. A shared static ConnectivityChecker backs the network check.
 */
package com.baidu.netdisk.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.AlbumBackupApi;
import com.baidu.netdisk.io.exception.RemoteException;
import com.baidu.netdisk.io.model.userconf.UserConfBean;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.ConnectivityChecker;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Map;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class NetdiskApiServiceHelper {

    private static final String TAG = "NetdiskApiServiceHelper";

    /**
     * Created lazily on the first check and kept for all later calls, built from whichever context
     * arrived first.
     */
    private static ConnectivityChecker networkChecker;

    private static boolean ensureNetworkAvailable(Context context, ResultReceiver resultReceiver) {
        if (networkChecker == null) {
            networkChecker = new ConnectivityChecker(context);
        }
        boolean isNetValid = true;
        // When offline, a non-null receiver gets result code 2 with ERROR_NETWORK set to true; the
        // caller itself sees only false.
        if (!networkChecker.isNetworkAvailable()) {
            if (resultReceiver != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.baidu.netdisk.ERROR_NETWORK", true);
                resultReceiver.send(2, bundle);
            }
            isNetValid = false;
        }

        return isNetValid;
    }

    public void requestUserConf(Context context, ResultReceiver receiver, String key,String function) {
        if (ensureNetworkAvailable(context, receiver)) {
            AccountUtils accountUtils = AccountUtils.getInstance();
            String bduss = accountUtils.getBduss();
            // With no signed-in account nothing is started and the receiver is not told.
            if (TextUtils.isEmpty(bduss)) {
                return;
            }
            context.startService(new Intent(context, UserConfService.class)
                    .setAction("com.baidu.netdisk.ACTION_USERCONF_GET")
                    .putExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER", receiver)
                    .putExtra("com.baidu.netdisk.EXTRA_USERCONF_KEY", key)
                    .putExtra("com.baidu.netdisk.EXTRA_BDUSS", bduss)
                    .putExtra("com.baidu.netdisk.EXTRA_FUNCTION", function));
        }
    }

    /**
     * 获取user_conf方法，失败时重试
     *
     * @param retryCount
     *            递归时层数
     * @param bduss
     *            账户
     * @param resolver
     *            用来返回的ContentResolver
     */

    protected boolean getUserConfWithRetry(String key, String bduss, String function,
            ContentResolver resolver, int retryCount) {
        // With retryCount 0 from the caller, attempts run at counts 0, 1 and 2, so there are three
        // tries at most; a false result or a caught exception leads to the next try.
        boolean ret = false;

        AccountUtils accountUtils = AccountUtils.getInstance();
        String currentBduss = accountUtils.getBduss();
        if (!bduss.equals(currentBduss)) {
            NetdiskLog.w(TAG, "action cancel");
            return ret;
        }
        // 获取用户配置信息日志
        NetdiskLog.i(TAG, "getUserConfWithRetry retrycount:" + retryCount);
        AlbumBackupApi api = new AlbumBackupApi(bduss);

        try {
            ret = api.getUserConf(key, function, resolver, bduss);
            if (!ret) {
                // A plain false result retries the same way a caught exception does, through a
                // direct recursive call.
                if (retryCount < 2) {
                    retryCount++;
                    NetdiskLog.v(TAG, "retryCount:" + retryCount);
                    ret = getUserConfWithRetry(key, bduss, function, resolver, retryCount);
                }
            }
        } catch (KeyManagementException e) {
            NetdiskLog.w(TAG, "", e);
            ret = retryGetUserConf(key, bduss, function, resolver, retryCount);
        } catch (UnrecoverableKeyException e) {
            NetdiskLog.w(TAG, "", e);
            ret = retryGetUserConf(key, bduss, function, resolver, retryCount);
        } catch (UnsupportedOperationException e) {
            NetdiskLog.w(TAG, "", e);
            ret = retryGetUserConf(key, bduss, function, resolver, retryCount);
        } catch (NoSuchAlgorithmException e) {
            NetdiskLog.w(TAG, "", e);
            ret = retryGetUserConf(key, bduss, function, resolver, retryCount);
        } catch (KeyStoreException e) {
            NetdiskLog.w(TAG, "", e);
            ret = retryGetUserConf(key, bduss, function, resolver, retryCount);
        } catch (ParseException e) {
            NetdiskLog.w(TAG, "", e);
            ret = retryGetUserConf(key, bduss, function, resolver, retryCount);
        } catch (JSONException e) {
            NetdiskLog.w(TAG, "", e);
            ret = retryGetUserConf(key, bduss, function, resolver, retryCount);
        } catch (ClientProtocolException e) {
            NetdiskLog.w(TAG, "", e);
            ret = retryGetUserConf(key, bduss, function, resolver, retryCount);
        } catch (IOException e) {
            NetdiskLog.w(TAG, "", e);
            ret = retryGetUserConf(key, bduss, function, resolver, retryCount);
            if (!ret) {
                throw sneakyThrow(e);
            }
        } catch (RemoteException e) {
            NetdiskLog.w(TAG, "", e);
            ret = retryGetUserConf(key, bduss, function, resolver, retryCount);
            if (!ret) {
                throw sneakyThrow(e);
            }
        }
        return ret;
    }

    private boolean retryGetUserConf(String key, String bduss, String function,
            ContentResolver resolver, int retryCount) {
        // Increments only its own copy of the count; at 2 or above it returns false without
        // another attempt.
        boolean ret = false;
        if (retryCount < 2) {
            retryCount++;
            NetdiskLog.v(TAG, "retryCount:" + retryCount);
            ret = getUserConfWithRetry(key, bduss, function, resolver, retryCount);
        }
        return ret;
    }

    /**
     * 设置user_conf方法，失败时重试
     *
     * @param userConf
     *            用户配置信息
     * @param retryCount
     *            递归时的层数
     * @param bduss
     *            用户帐号
     */
    protected boolean setUserConfWithRetry(UserConfBean userConf, String bduss, int retryCount) {
        boolean ret = false;
        AccountUtils accountUtils = AccountUtils.getInstance();
        String currentBduss = accountUtils.getBduss();
        // A null userConf returns false here, before serverMap is read.
        if (!bduss.equals(currentBduss) || null == userConf) {
            NetdiskLog.i(TAG, "action cancel userconf is:" + userConf);
            return ret;
        }

        // An empty serverMap skips the loop, and the method returns false.
        Map<String, String> serverMap = userConf.serverMap;
        for (Map.Entry<String, String> entry : serverMap.entrySet()) {
            try {
                // Each entry is sent in its own call. A failure restarts the whole method from the
                // first entry, resending entries already saved, and the count is not reset between
                // entries. With three entries, a failure on the second at count 0 restarts at 1, a
                // failure on the third then restarts at 2, and any further failure returns false.
                ret = new AlbumBackupApi(bduss).setUserConf(entry.getKey(), entry.getValue());
                if (!ret) {
                    if (retryCount < 2) {
                        retryCount++;
                        NetdiskLog.v(TAG, "setUserconf retryCount:" + retryCount);
                        return setUserConfWithRetry(userConf, bduss, retryCount);
                    }
                    return ret;
                }
            } catch (KeyManagementException e) {
                NetdiskLog.w(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (UnrecoverableKeyException e) {
                NetdiskLog.w(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (UnsupportedOperationException e) {
                NetdiskLog.w(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (NoSuchAlgorithmException e) {
                NetdiskLog.w(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (KeyStoreException e) {
                NetdiskLog.w(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (ParseException e) {
                NetdiskLog.w(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (JSONException e) {
                NetdiskLog.w(TAG, "", e);
                return retrySetUserConf(userConf, bduss, retryCount);
            } catch (IOException e) {
                NetdiskLog.w(TAG, "", e);
                ret = retrySetUserConf(userConf, bduss, retryCount);
                if (!ret) {
                    throw sneakyThrow(e);
                }
                return ret;
            } catch (RemoteException e) {
                NetdiskLog.w(TAG, "", e);
                ret = retrySetUserConf(userConf, bduss, retryCount);
                if (!ret) {
                    throw sneakyThrow(e);
                }
                return ret;
            }
        }

        // After retries run out, a failed entry stops the loop and false is returned. Reaching
        // here means every entry was saved.
        return ret;
    }

    /**
     * Follows the same count rule as the get path: it recurses only while the count is below 2.
     */
    private boolean retrySetUserConf(UserConfBean userConf, String bduss, int retryCount) {
        boolean ret = false;
        if (retryCount < 2) {
            retryCount++;
            NetdiskLog.v(TAG, "setUserconf retryCount:" + retryCount);
            ret = setUserConfWithRetry(userConf, bduss, retryCount);
        }
        return ret;
    }

    /**
     * 请求备份任务上限
     */
    public void requestLimitBackupTasks(Context context, String function,
            ResultReceiver resultReceiver,
            int limit) {

        // Unlike requestUserConf, there is no network check and no empty-bduss check; the current
        // bduss goes into the Intent as it is.
        if (context == null) {
            throw new NullPointerException("getLimited context is null");
        }

        Intent intent = new Intent(context, UserConfService.class);
        intent.putExtra("com.baidu.netdisk.EXTRA_RESULT_RECEIVER", resultReceiver);
        intent.putExtra("com.baidu.netdisk.EXTRA_BDUSS", AccountUtils.getInstance()
                .getBduss());
        intent.putExtra("com.baidu.netdisk.EXTRA_LIMIT", limit);
        intent.putExtra("com.baidu.netdisk.EXTRA_FUNCTION", function);
        intent.setAction("com.baidu.netdisk.ACTION_GET_LIMIT_BACKUPTASKS");
        context.startService(intent);
    }

    // 不声明受检异常而重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed,
        // while the erased cast lets the original checked exception pass unchanged. The declared
        // RuntimeException return only lets callers write throw sneakyThrow(e); the method never
        // returns.
        throw (T) thrown;
    }
}
