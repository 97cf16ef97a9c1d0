/*
 * Settings screen for contact sync. It keeps the auto-sync switch in the "config_address"
 * preference, starts a manual sync and follows sync state through NotifyCenter. The screen
 * registers for messages 10000, 10001 and 10005 in onCreate and unregisters in onDestroy. Message
 * 10000 switches to the running view, 10001 ends it and shows the success or failure text, and
 * 10005 hands an account error to AccountUtils. While the running arrow spins, the manual start
 * button is disabled, which stops overlapping manual starts from this screen.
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
import com.baidu.netdisk.contact.ContactSyncManager;
import com.baidu.netdisk.logic.NotifyCenter;
import com.baidu.netdisk.logic.NotifyMessage;
import com.baidu.netdisk.logic.Observer;
import com.baidu.netdisk.service.NetdiskService;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetworkUtils;
import com.baidu.netdisk.util.config.ConfigPreferences;
import com.baidu.netdisk_ss.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PimSettingsActivity extends BaseActivity implements View.OnClickListener, AccountErrorCode,
        Observer, CommonTitleBarHelper.OnFilePickActivityTitleListener{

    private static final String TAG = "PimSettings";

    private CommonTitleBarHelper mTitleManager;
    private RelativeLayout mPimAutoSyncLayout;
    private CheckBox mPimSyncCheckbox;
    private Button mPimStartButton;
    private ImageView mPimRunningView;
    TextView mPimSyncStateTips;
    private Handler mHandler = new PimSettingsHandler(this);
    /**
     * Delay of 5 seconds, in milliseconds, before PimSyncTimeUpdater runs after a sync ends.
     */
    private static final int PIM_END_TIPS = 5 * 1000;
    /**
     * Formats the stored end time of the last sync for the state tip.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content view is set, so it runs ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        NotifyCenter.getInstance().register(this, 10001,
                10000,
                10005);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pim_setting_layout;
    }

    @Override
    protected void initView(Context context) {
        // Created once and reused; initParam and initListener depend on it already existing.
        if (mTitleManager == null) {
            mTitleManager = new CommonTitleBarHelper(this);
        }
        mPimAutoSyncLayout = (RelativeLayout)findViewById(R.id.pim_auto_sync_layout);
        mPimSyncCheckbox = (CheckBox)findViewById(R.id.pim_sync_checkbox);
        mPimStartButton = (Button)findViewById(R.id.pim_manual_start);
        mPimRunningView = (ImageView)findViewById(R.id.pim_running_view);
        mPimStartButton.setOnClickListener(this);
        mPimSyncStateTips = (TextView)findViewById(R.id.pim_sync_state_tips);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // A running sync restores the spinning view. Otherwise the last end time is shown, and a
        // stored value of 0 or less leaves the tip text as it is.
        if (ContactSyncManager.getInstance().isRunning()) {
            setPimRunningView();
        }else{
            long time = ConfigPreferences.getLong("address_process_end_time");
            if (time > 0) {
                mPimSyncStateTips.setText(mDateFormat.format(new Date(time)));
            }
        }
    }
    
    private void setPimRunningView() {
        startRunningAnimation();
        mPimSyncStateTips.setText(R.string.pim_sync_running_state_tips);
    }

    @Override
    protected void initParam(Context context) {
        mTitleManager.setAlbumText(R.string.pim_settting);
        mTitleManager.change2UnspinnerMode();
        // The checkbox starts from the saved preference, defaulting to off.
        boolean isOpenAddress = ConfigPreferences.getBoolean("config_address", false);
        mPimSyncCheckbox.setChecked(isOpenAddress);
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mPimAutoSyncLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        NotifyCenter.getInstance().unregister(this);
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
            case R.id.pim_manual_start: {
                // A manual sync needs a network connection and uses sync type 0.
                if (!NetworkUtils.isNetworkAvailable(NetDiskApplication.getAppContext())) {
                    ToastUtils.show(this, R.string.network_exception_message);
                    return;
                }
                startContactSync(0);
                break;
            }
            case R.id.pim_auto_sync_layout: {
                // Tapping the row flips the checkbox, then acts on the new value. Turning on saves
                // the state, starts a type 4 sync and starts the service. Turning off stops auto
                // sync and the service, then cancels the sync with code 8.
                mPimSyncCheckbox.setChecked(!mPimSyncCheckbox.isChecked());
                if(mPimSyncCheckbox.isChecked()){
                    ToastUtils.showLong(this, R.string.toast_open_auto_sync_address);
                    savePimState(true);
                    openPim();
                    NetdiskService.startPimService(getApplicationContext());
                }else{
                    ContactSyncManager.getInstance().stopAutoSync();
                    NetdiskService.stopPimService(getApplicationContext());
                    savePimState(false);
                    closePim();
                }
                break;
            }
               default:
                   break;
        }
    }

    private void startRunningAnimation() {
        mPimRunningView.setBackgroundResource(R.drawable.contact_pim_running_arrow);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotate_animation);
        LinearInterpolator lin = new LinearInterpolator();
        hyperspaceJumpAnimation.setInterpolator(lin);
        mPimRunningView.startAnimation(hyperspaceJumpAnimation);
        // Disabled so manual sync cannot be started again until endRunningAnimation.
        mPimStartButton.setEnabled(false);
    }
    
    private void endRunningAnimation() {
        mPimRunningView.clearAnimation();
        mPimRunningView.setBackgroundResource(R.drawable.contact_pim_normal_arrow);
        mPimStartButton.setEnabled(true);
    }
    
    private void openPim() {
        // Writes the same preference savePimState has just written, then logs the acceptance
        // event.
        ConfigPreferences.putBoolean("config_address", true);
        ConfigPreferences.commit();
        NetdiskStatisticsLog.logEvent("accept_pim");
        startContactSync(4);
    }
    
    private void closePim() {
        cancelContactSync();
        ConfigPreferences.putBoolean("config_address", false);
        ConfigPreferences.commit();
    }
    
    private void startContactSync(int syncType) {
        ContactSyncManager.getInstance().startSync(syncType);
    }
    
    private void cancelContactSync() {
        ContactSyncManager.getInstance().cancelSync(8);
    }
    
    private void savePimState(boolean open) {
        ConfigPreferences.putBoolean("config_address", open);
        ConfigPreferences.commit();
    }

    @Override
    public void onNotify(NotifyMessage message) {
        switch (message.what) {
            case 10000: {
                setPimRunningView();
                break;
            }
            case 10001: {
                endRunningAnimation();
                if (message.getBoolean("success")) {
                    mPimSyncStateTips.setText(R.string.pim_sync_success_state_tips);
                } else {
                    mPimSyncStateTips.setText(R.string.pim_sync_fail_state_tips);
                }
                // The success or failure text stays up for PIM_END_TIPS before the updater runs
                // with the reported time.
                Long time = message.getLong("time");
                mHandler.postDelayed(new PimSyncTimeUpdater(this, time), PIM_END_TIPS);
                break;
            }
            case 10005: {
                // The account error is reported to AccountUtils with the fixed code -6.
                AccountUtils.getInstance().handleAccountError(this, -6);
                break;
            }
            default:
                break;
        }
    }

}
