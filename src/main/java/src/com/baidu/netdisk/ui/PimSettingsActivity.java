/*
 * Drives the contact-sync settings screen, which has a manual sync button, an auto-sync toggle and
 * a status line with an animated icon. The toggle writes the config_address flag through
 * ConfigStore2, then starts or cancels a sync through ContactSDKManager and registers or
 * unregisters the service-side observer. Progress comes back through onNotify, since the activity
 * subscribes to ContactSyncLogic events 10000, 10001 and 10005 in onCreate and unsubscribes in
 * onDestroy. A running sync disables the manual button and spins the icon until the finish event
 * restores both and, after a delay, hands the finish time to PimDelayedRunnable.
 */
package com.baidu.netdisk.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountErrorCode;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.contact.ContactSDKManager;
import com.baidu.netdisk.logic.ContactSyncLogic;
import com.baidu.netdisk.logic.LogicParams;
import com.baidu.netdisk.logic.Observer;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper.OnFilePickActivityTitleListener;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通讯录同步设置
 *
 */
public class PimSettingsActivity extends BaseActivity implements View.OnClickListener,
        AccountErrorCode, Observer, CommonTitleBarHelper.OnFilePickActivityTitleListener {

    private static final String TAG = "PimSettings";
    /**
     * Delay in milliseconds (5 seconds) before PimDelayedRunnable runs after a sync ends.
     */
    private static final int PIM_END_TIPS = 5000;

    private CommonTitleBarHelper mTitleManager;

    private RelativeLayout mPimAutoSyncLayout;

    private CheckBox mPimSyncCheckbox;

    private Button mPimStartButton;

    private ImageView mPimRunningView;

    /**
     * Status line showing the last sync time, the running text or the result text.
     */
    TextView mPimSyncStateTips;

    /**
     * Used to post the delayed status update from onNotify.
     */
    private Handler mHandler = new PimHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Registers for events 10001, 10000 and 10005 so onNotify receives them; the observer is
        // removed again in onDestroy.
        ContactSyncLogic.getInstance().addObserver(this, 10001, 10000, 10005);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pim_setting_layout;
    }

    @Override
    protected void initView(Context context) {
        // The title helper is created once and reused if initView runs again.
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }

        mPimAutoSyncLayout = (RelativeLayout) findViewById(R.id.pim_auto_sync_layout);
        mPimSyncCheckbox = (CheckBox) findViewById(R.id.pim_sync_checkbox);
        mPimStartButton = (Button) findViewById(R.id.pim_manual_start);
        mPimRunningView = (ImageView) findViewById(R.id.pim_running_view);
        mPimStartButton.setOnClickListener(this);

        mPimSyncStateTips = (TextView) findViewById(R.id.pim_sync_state_tips);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While a sync is running, the running state replaces the last-sync time.
        if (ContactSDKManager.getInstance().isPimRunning()) {
            setPimRunningView();
            return;
        }

        // 展示上次同步时间
        long long_time = ConfigStore2.getLong("address_process_end_time");
        // A stored end time of 0 or less is treated as absent, so the tip keeps its layout text.
        if (long_time > 0) {
            // The stored value is used as epoch milliseconds for Date and formatted by
            // mDateFormat.
            mPimSyncStateTips.setText(mDateFormat.format(new Date(long_time)));
        }
    }

    /**
     * 设置正在运行的地址本图标
     */
    private void setPimRunningView() {
        startRunningAnimation();
        mPimSyncStateTips.setText(R.string.pim_sync_running_state_tips);
    }

    @Override
    protected void initParam(Context context) {
        // Uses mTitleManager and mPimSyncCheckbox, so initView must have run first. The checkbox
        // starts from the saved config_address flag, which defaults to false.
        mTitleManager.setAlbumText(R.string.pim_settting);
        mTitleManager.change2UnspinnerMode();
        boolean open_pim = ConfigStore2.getBoolean("config_address", false);
        mPimSyncCheckbox.setChecked(open_pim);
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        // Only the whole auto-sync row gets a click listener; the checkbox is flipped in code in
        // onClick.
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mPimAutoSyncLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addObserver in onCreate so events stop reaching a destroyed activity.
        ContactSyncLogic.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onSelectAllBtnClick() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 手动同步
            case R.id.pim_manual_start:
                // Manual sync needs a network; without one a toast is shown and no sync starts.
                if (!NetworkUtils.isNetworkConnected(NetDiskApplication.getInstance())) {
                    ToastUtils.showToast(this, R.string.network_exception_message);
                    break;
                }
                // Sync type 0 is the manual request; auto-sync uses type 4 in openPim.
                startContactSync(0);
                break;

            // 自动同步
            case R.id.pim_auto_sync_layout:
                // The row toggles the checkbox first, then reads its new state to choose the
                // branch.
                mPimSyncCheckbox.setChecked(!mPimSyncCheckbox.isChecked());

                if (mPimSyncCheckbox.isChecked()) {
                    ToastUtils.showLongToast(this, R.string.toast_open_auto_sync_address);
                    // savePimState and openPim both write config_address as true. openPim then
                    // starts sync type 4, and the service is asked to register its observer.
                    savePimState(true);
                    openPim();
                    NetdiskService.sendRegisterPimObserver(getApplicationContext());
                } else {
                    // Turning auto-sync off stops the alarm and unregisters the observer, then
                    // writes false and cancels the sync with code 8.
                    ContactSDKManager.getInstance().stopAlarm();
                    NetdiskService.sendUnregisterPimObserver(getApplicationContext());
                    savePimState(false);
                    closePim();
                }
                break;
            default:
                break;

        }
    }

    /**
     * 开始动画
     */
    private void startRunningAnimation() {
        // Switches to the running arrow and spins it with a linear interpolator for constant
        // speed. The manual button is disabled while it spins.
        mPimRunningView.setBackgroundResource(R.drawable.contact_pim_running_arrow);
        Animation loadAnimation =
                AnimationUtils.loadAnimation(this, R.anim.clockwise_rotate_animation);
        loadAnimation.setInterpolator(new LinearInterpolator());
        mPimRunningView.startAnimation(loadAnimation);
        mPimStartButton.setEnabled(false);
    }

    /**
     * 结束动画
     */
    private void endRunningAnimation() {
        // Reverses startRunningAnimation: it stops the spin, restores the normal arrow and
        // re-enables the manual button.
        mPimRunningView.clearAnimation();
        mPimRunningView.setBackgroundResource(R.drawable.contact_pim_normal_arrow);
        mPimStartButton.setEnabled(true);
    }

    /**
     * 打开同步
     */
    private void openPim() {
        ConfigStore2.putBoolean("config_address", true);
        ConfigStore2.commit();
        // Records the accept_pim statistics event before starting sync type 4.
        NetdiskStatisticsLog.logEvent("accept_pim");
        startContactSync(4);
    }

    /**
     * 关闭同步
     */
    private void closePim() {
        // 取消同步
        cancelContactSync();
        // The flag is cleared only after the cancel request has been issued.
        ConfigStore2.putBoolean("config_address", false);
        ConfigStore2.commit();
    }

    /**
     * 开始同步
     *
     * @param n 同步类型
     */
    private void startContactSync(int n) {
        // n is passed to ContactSDKManager unchanged: 0 from the manual button, 4 when auto-sync
        // is turned on.
        ContactSDKManager.getInstance().startContactSync(n);
    }

    /**
     * 取消同步
     */
    private void cancelContactSync() {
        // 发出取消同步命令
        ContactSDKManager.getInstance().cancelContactSync(8);
    }

    /**
     * 保存同步状态
     */
    private void savePimState(boolean isSync) {
        // This is the same write that openPim and closePim also perform.
        ConfigStore2.putBoolean("config_address", isSync);
        ConfigStore2.commit();
    }

    @Override
    public void onNotify(LogicParams logicParams) {
        // The event types match the ones registered in onCreate; any other type is ignored.
        switch (logicParams.type) {
            case 10000:
                setPimRunningView();
                break;

            case 10001:
                endRunningAnimation();

                // The result tip is chosen by the success flag carried in the event.
                if (logicParams.getBoolean("success")) {
                    mPimSyncStateTips.setText(R.string.pim_sync_success_state_tips);
                } else {
                    mPimSyncStateTips.setText(R.string.pim_sync_fail_state_tips);
                }

                // The finish time from the event goes to PimDelayedRunnable, which runs on
                // mHandler after PIM_END_TIPS milliseconds.
                Long time = logicParams.getLong("time");

                // 五秒后更新状态提示
                mHandler.postDelayed(new PimDelayedRunnable(this, time), PIM_END_TIPS);
                break;

            case 10005:
                // Event 10005 is passed to the shared account error handler with code -6.
                AccountUtils.getInstance().handleCommonError(this, -6);
                break;

            default:
                break;
        }

    }

    /**
     * The pattern puts two spaces between the date and the time; onResume uses it for the last
     * sync time.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
}
