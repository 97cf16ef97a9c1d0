/*
 * Keeps a static list of registered Handlers that act as a way to reach open screens, and offers
 * three exit paths built on it. finishAll clears account data, posts message 200 to every
 * registered handler and then empties the list. backToLogin can restart Navigate with the current
 * intent's data URI, empties the list without notifying anyone and cancels the log controller.
 * logoutAndAlertIfBackgrounded resets the account and starts AlertActivity only when the top task
 * belongs to this package and is rooted in some other activity.
 */
package com.baidu.netdisk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.io.LogCtrl;
import com.baidu.netdisk.ui.AlertActivity;
import com.baidu.netdisk.ui.Navigate;
import com.baidu.sapi2.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStackHelper {
    /**
     * Shared by all static methods; addHandler prevents duplicates by equals, and finishAll and
     * backToLogin both empty it, so screens must register again afterwards.
     */
    static List<Handler> handlers = new ArrayList<Handler>();

    /**
     * A handler added twice is stored once, so finishAll sends it message 200 only once.
     */
    static public void addHandler(Handler handler) {
        for (Handler handler1 : handlers) {
            if (handler1.equals(handler)) {
                return;
            }
        }
        handlers.add(handler);
    }

    static public void removeHandler(Handler handler) {
        for (Handler handler1 : handlers) {
            if (handler1.equals(handler)) {
                // Returning straight after the removal stops the for-each loop from continuing
                // over a list it has just changed, which would throw
                // ConcurrentModificationException.
                handlers.remove(handler1);
                return;
            }
        }
    }

    static public void finishAll(Context context) {
        AccountUtils.getInstance().clearData();
        NetdiskLog.info("token_debug", "in ActivityStackHelper finishAll token = null");
        // Each handler gets its own message via sendToTarget, so code 200 is handled later on that
        // handler's thread, after the list below has been cleared.
        for (Handler handler : handlers) {
            Message msg = handler.obtainMessage();
            // 200: 通知界面结束
            msg.what = 200;
            msg.sendToTarget();
        }
        NetdiskLog.warn("ActivityStackHelper", "--------finish all");
        handlers.clear();
    }

    static public void backToLogin(Activity activity, boolean shouldNavigate) {

        if (shouldNavigate) {
            Intent intent = new Intent(activity, Navigate.class);
            // The launching intent's data URI is copied over so Navigate receives the same link;
            // with no intent or no URI, a plain Navigate intent is started.
            Intent i = activity.getIntent();
            if (i != null) {
                Uri uri = i.getData();
            	if(uri != null) {
                    intent.setData(uri);
            	}
            	
            }
            activity.startActivity(intent);
        }

        NetdiskLog.debug("ActivityStackHelper", "---------back to login");
        // Unlike finishAll, the handlers are dropped without being sent message 200.
        handlers.clear();
        LogCtrl mLog = LogCtrl.getLogCtrlInstance();
        // needCancel is called only when a log controller exists and readState reports true.
        if (mLog!= null && mLog.readState()) {
            mLog.needCancel();
        }
    }

    /**
     * 注销账号并且启动AlertActivity弹出提示框
     */
    static public void logoutAndAlertIfBackgrounded(Context context) {
        NetdiskLog.debug("ActivityStackHelper", "---------back to login");
        AccountUtils.getInstance().resetAccountInfo(context);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task means the loop below sees at most the single most recent task.
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        String packageName = context.getPackageName();
        boolean isBackground = false;
        for (ActivityManager.RunningTaskInfo task : taskList) {
            String runningActivityPackageName = task.baseActivity.getPackageName();
            // contains, not equals, so any package name that includes this package name also
            // matches.
            if (runningActivityPackageName.contains(packageName)) {
                NetdiskLog.debug("ActivityStackHelper", "Activity is running:" + runningActivityPackageName);
                String className = task.baseActivity.getClassName();
                String navigateName = Navigate.class.getName();
                String loginName = LoginActivity.class.getName();
                String alertName = AlertActivity.class.getName();
                if (className.equals(navigateName) || className.equals(loginName) || className.equals(alertName)) {
                    return;  //启动的是Navigate、LoginActivity或者AlertActivity时,不需要重新启动AlertActivity
                }
                // Reached only when this app's task is on top and its base activity is none of the
                // three checked; if no task matches, nothing is launched.
                isBackground = true;
                break;
            }
        }
        if (isBackground) {
            Intent intent = new Intent(context, AlertActivity.class);
            // NEW_TASK allows starting from a non-Activity context, and CLEAR_TOP brings an
            // existing AlertActivity forward by clearing the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
