/*
 * Base class for the app's activities. It runs a fixed setup order in onCreate and keeps every
 * created instance on a shared static stack until onDestroy removes it. onCreate sets the layout
 * unless getLayoutId returns NO_LAYOUT, then calls initView, initParam and initListener, and
 * registers the subclass handler with HandlerBroadcaster. The static sLeaveTime links instances:
 * onPause of one records when it left, and onResume of the next compares the gap. That gap decides
 * whether to stop album backup and, for a logged-in user with a lock password, whether to show the
 * lock screen. The IView display hooks are empty here so subclasses can override them.
 */
package com.baidu.netdisk;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.baidu.mobstat.StatService;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.backup.albumbackup.AlbumBackupRestoreManager;
import com.baidu.netdisk.ui.Navigate;
import com.baidu.netdisk.ui.NetdiskFilelistActivity;
import com.baidu.netdisk.ui.VerifyCodedLockActivity;
import com.baidu.netdisk.ui.view.IView;
import com.baidu.netdisk.util.DailyActiveManager;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.NetDiskUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.sapi2.ui.LoginActivity;
import com.baidu.sapi2.ui.OtherLoginActivity;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

import java.util.Stack;

/**
 * 所有Activity的父类。 完成页面View显示的通用流程及Activity生命周期的通用处理。
 */
public abstract class BaseActivity extends FragmentActivity implements IView {

    private final static String TAG = "BaseActivity";

    // 离开与回到前台间隔达到此时长（毫秒）时停止相册备份
    private static final long BG2FG_TIMEOUT = 1000;
    // 无需显示布局
    protected static final int NO_LAYOUT = 0;

    // 内存中维护的Activity栈
    private static Stack<BaseActivity> sActivities = new Stack<BaseActivity>();

    /**
     * Shared by all instances and 0 until the first recorded pause, so the first resume sees a gap
     * far above both thresholds.
     */
    private static long sLeaveTime = 0;

    /**
     * Built by the subclass's initHandler and registered with HandlerBroadcaster; onDestroy
     * removes it again.
     */
    private Handler mHandler;

    /* 当前页面跳转出去是否需要更新时间戳 */
    private boolean mIsNeedToUpdateLeaveTime;

    /**
     * 初始化功能
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NetDiskUtils.initDisplayMetrics(this);

        super.onCreate(savedInstanceState);

        mIsNeedToUpdateLeaveTime = true;

        int layoutId = getLayoutId();
        // A layout id of 0 skips setContentView, which leaves building the view entirely to
        // initView.
        if (layoutId != NO_LAYOUT) {
            setContentView(layoutId);
        }
        initView(this);
        initParam(this);
        initListener(this);
        // The push happens after the init hooks, so while they run this instance is not yet on the
        // stack and getTopActivity returns the previous one.
        addActivity(this);
        initVolume();

        mHandler = initHandler();
        HandlerBroadcaster.addHandler(mHandler);
    }

    private void initVolume() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * 添加Activity到堆栈
     *
     * @param activity
     */
    private static void addActivity(BaseActivity activity) {
        sActivities.push(activity);
    }

    /**
     * 返回当前的Activity栈
     *
     * @return
     */
    public static Stack<BaseActivity> getActivityStack() {
        // Returns the live static stack, not a copy, so callers that modify it change what this
        // class tracks.
        return sActivities;
    }

    public static BaseActivity getTopActivity() {
        return sActivities.empty() ? null : sActivities.peek();
    }

    /**
     * 移除Activity从堆栈
     *
     * @param activity
     */
    private static void removeActivity(BaseActivity activity) {
        if (sActivities.contains(activity)) {
            sActivities.remove(activity);
        }
    }

    /**
     * 刷新栈顶Activity，将其移到栈顶
     *
     * @param oldActivity 要移到栈顶的Activity
     */
    public static void refreshTopActivity(BaseActivity oldActivity) {

        // Removing first keeps the instance from appearing twice; an instance not on the stack is
        // simply pushed.
        removeActivity(oldActivity);
        addActivity(oldActivity);
    }

    /**
     * Activity终止
     */
    public static void closeApplication() {
        // Finishes each instance that is not already finishing, then empties the stack, so the
        // later onDestroy calls find nothing to remove.
        if (sActivities.empty() == false) {
            for (BaseActivity activity : sActivities) {
                if (activity != null) {
                    if (activity.isDestroying() == false) {
                        activity.finish();
                    }
                }
            }
            sActivities.clear();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Login screens and Navigate are left out of the active-use counters.
        if (!(this instanceof LoginActivity
                || this instanceof OtherLoginActivity || this instanceof Navigate)) {
            NetdiskStatisticsLog.addCount("app_all_active");
            NetdiskStatisticsLog.addCount("app_active");
        }

        // Statistics session events are sent unless the flow dialog is suppressed and not yet
        // finished; onPause uses the same condition, so resume and pause events stay paired.
        if (!DialogHelper.isFlowDialogSuppressed() || DialogHelper.isFlowDialogFinished()) {
            StatService.onResume(this);
        }

        setVerifyCodeButtonState();

        super.onResume();

        checkLockPassowrd();
    }

    /**
     * Resets the shared forget-button flag to shown. Only for the lock screen, it then walks the
     * stack downward from just below this instance and hides the button if a
     * NetdiskFilelistActivity in the same task is found. Example: with stack [file list in task 5,
     * lock screen in task 5] the button is hidden; with the file list in task 7 it stays shown.
     */
    private void setVerifyCodeButtonState() {
        VerifyCodedLockActivity.setIsShowForgetButton(true);
        if (this instanceof VerifyCodedLockActivity) {
            int index = sActivities.indexOf(this) - 1;
            for (; index >= 0; index--) {
                if (sActivities.get(index).getTaskId() == this.getTaskId()
                        && sActivities.get(index) instanceof NetdiskFilelistActivity) {
                    VerifyCodedLockActivity.setIsShowForgetButton(false);
                    return;
                }
            }
        }
    }

    /**
     * Decides on each resume whether the time away was long enough to act on. Example with
     * sLeaveTime at 10000: a resume at 11500 (gap 1500) only stops album backup. A resume at 12500
     * (gap 2500) also reports the return to the foreground and, for a logged-in user with a lock
     * password, starts the lock screen.
     */
    private void checkLockPassowrd() {
        // The flag is reset before the early return, so the lock screen and Navigate also start
        // each resume with leave-time updates enabled.
        mIsNeedToUpdateLeaveTime = true;

        if (this instanceof VerifyCodedLockActivity || this instanceof Navigate) { // 锁屏的时候不需要再次锁屏；Navigate页面不需要添加锁屏
            return;
        }

        NetdiskLog.debug(TAG, "onResume() " + this);

        final long nowTime = System.currentTimeMillis();
        if (nowTime - sLeaveTime >= BG2FG_TIMEOUT) {
            // 一旦Activity切换, 则停止备份
            AlbumBackupRestoreManager.getInstance().stopBackup();
        }

        boolean flag = nowTime - sLeaveTime >= 2000;
        if (flag && AccountUtils.getInstance().isLogin()) {
            NetdiskLog.info(TAG, "sendActiveUser：超过5秒到前台");
            DailyActiveManager.reportFrontdesk();
            if (AccountUtils.getInstance().isLockPasswordEnabled()) {
                mIsNeedToUpdateLeaveTime = false;
                // REORDER_TO_FRONT brings an existing lock screen instance forward instead of
                // stacking a new one, and the current intent data is passed along.
                startActivity(new Intent(getApplicationContext(), VerifyCodedLockActivity.class)
                        .setData(getIntent().getData())
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        }
    }

    /**
     * True only between a resume that launched the lock screen and the next resume or onCreate of
     * this instance.
     */
    protected boolean isNeed2ShowVerifyCodeLockActivity() {
        return !mIsNeedToUpdateLeaveTime;
    }

    @Override
    protected void onPause() {
        if (!DialogHelper.isFlowDialogSuppressed() || DialogHelper.isFlowDialogFinished()) {
            StatService.onPause(this);
        }

        super.onPause();

        NetdiskStatisticsLog.startUploadCheck();
        NetdiskStatisticsLogForMutilFields.getInstance().triggerCheck();

        updateLeaveTime();
    }

    /**
     * Skips recording the leave time on Navigate and right after this activity launched the lock
     * screen. It also skips it on the lock screen itself unless that screen is finishing, so an
     * unfinished lock screen keeps the earlier timestamp.
     */
    private void updateLeaveTime() {
        if (!(this instanceof Navigate) && mIsNeedToUpdateLeaveTime
                && (!(this instanceof VerifyCodedLockActivity) || isDestroying())) {
            sLeaveTime = System.currentTimeMillis();
            NetdiskLog.debug(TAG, "onPause() : " + this + ", isFinishing():" + isDestroying());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Destroying the file list resets the forget-button flag to shown, undoing a hide set
        // while the lock screen was above it.
        if (this instanceof NetdiskFilelistActivity) {
            VerifyCodedLockActivity.setIsShowForgetButton(true);
        }
        NetdiskLog.debug(TAG, "onDestroy() " + this);
        HandlerBroadcaster.removeHandler(mHandler);

        removeActivity(this);

        NetdiskLog.debug("System", "System.gc()<onDestroy>");
        System.gc();
        super.onDestroy();
    }

    public void navigate(Class<?> target) {
        this.startActivity(new Intent(this, target));
    }

    public void navigate(Class<?> target, Bundle extras) {
        Intent intent = new Intent(this, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        this.startActivity(intent);
    }

    @Override
    public void navigateForResult(Class<?> target, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public void showError(String errMsg) {
    }

    @Override
    public void showError(int strId) {
    }

    @Override
    public void showSuccess(int msgId) {
    }

    @Override
    public void showSuccess(String msg) {
    }

    @Override
    public void startProgress(int nStringId) {
    }

    @Override
    public void stopProgress(int nStringId) {
    }

    @Override
    public Context getContext() {
        return this.getApplicationContext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isDestroying() {
        return super.isFinishing();
    }

    /**
     * 指定页面布局
     */
    protected abstract int getLayoutId();

    /**
     * 初始化参数，功能等，会依赖于View的初始化。
     *
     * @param context
     */
    protected abstract void initParam(Context context);

    /**
     * 初始化View。
     *
     * @param context
     */
    protected abstract void initView(Context context);

    /**
     * 初始化Listener,会依赖View的初始化以及参数的初始化。
     *
     * @param context
     */
    protected abstract void initListener(Context context);

    /**
     * 主线程Handler
     * @return
     */
    protected abstract Handler initHandler();
}
