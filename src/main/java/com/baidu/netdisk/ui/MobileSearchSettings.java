/*
 * Settings screen that turns the phone-finding feature on and off, keeping its state under the
 * stored key config_mobile_search. Turning it on needs device-administrator rights: if already
 * granted it enables at once, otherwise it asks the system and finishes in onActivityResult after
 * RESULT_OK. Each enable saves true, broadcasts 5004 and starts find-me; disabling removes the
 * admin, stops find-me, saves false and broadcasts 5005. Clicks turn it off directly but only show
 * a confirmation dialog before turning it on. The button image and a GPS hint are refreshed from
 * the stored flag and the device's GPS state.
 */
package com.baidu.netdisk.ui;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.devicesecurity.activity.DeviceSecurity;
import com.baidu.devicesecurity.receiver.DSDeviceAdminReceiver;
import com.baidu.netdisk.BaseActivity;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.ui.manager.DialogBuilder;
import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.DeviceInfo;
import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.ToastUtils;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

public class MobileSearchSettings extends BaseActivity implements
        android.view.View.OnClickListener, CommonTitleBarHelper.OnFilePickActivityTitleListener {

    private static final String TAG = "MobileSearchSettings";
    
    private Button mMobileSearchButton;
    
    private TextView mMobileSearchGpsTV;
    
    private ImageView mMobileSearchStateImg;

    private TextView mMobileSearchAlarm;
    
    private TextView mMobileSearchLock;
    
    /**
     * Request code matched in onActivityResult for the device-admin request.
     */
    private final int REQUEST_CODE_ENABLE_ADMIN = 1;
    
    private CommonTitleBarHelper mTitleManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested before super.onCreate, since features must be requested
        // before any content is set.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_search_setting_layout;
    }

    @Override
    protected void initView(Context context) {
        if (mTitleManager == null) {
            // Created once here; initParam and initListener use mTitleManager, so initView must
            // run before them.
            mTitleManager = new CommonTitleBarHelper(this);
        }
        mMobileSearchStateImg = (ImageView) findViewById(R.id.mobile_search_iv_unassociate);
        mMobileSearchAlarm = (TextView)findViewById(R.id.mobile_search_alarm);
        mMobileSearchLock = (TextView)findViewById(R.id.mobile_search_lock);
        mMobileSearchButton = (Button) findViewById(R.id.mobile_search_button);
        mMobileSearchGpsTV = (TextView) findViewById(R.id.mobile_search_gps_tv);
    }

    @Override
    protected Handler initHandler() {
        // No handler is used by this screen.
        return null;
    }

    @Override
    protected void initParam(Context context) {
        mTitleManager.setAlbumText(R.string.mobile_search_setting);
        mTitleManager.change2UnspinnerMode();
        // The button starts from the stored flag, false when it was never saved.
        changeSwitchView(ConfigStore2.getBoolean("config_mobile_search", false));
        initGpsInfo();
    }

    @Override
    protected void initListener(Context context) {
        mTitleManager.setOnFilePickActivityTitleListener(this);
        mMobileSearchButton.setOnClickListener(this);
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
            case R.id.mobile_search_button:
                // GPS is checked again on each click, since it may have changed while the screen
                // was open.
                initGpsInfo();
                boolean isOpen = ConfigStore2.getBoolean("config_mobile_search", false);
                if (!isOpen) {
                    // Turning on goes through the confirmation dialog; nothing is switched here.
                    showMobileSearchInfoTowButtonDialog();
                } else {
                    // With isOpen true this shows the off state and runs the disable path of
                    // mobileSearchSwitch.
                    handleClickSwitch(isOpen);
                    NetdiskLog.debug(TAG, "showMobileSearchInfoDialog:onOkBtnClick:");
                    ToastUtils.showLongToast(MobileSearchSettings.this, R.string.mobile_search_closed);
                }
                break;

            default:
                break;
        }
    }
    
    /**
     * 处理点击开关按钮
     * @param isOpen
     */
    private void handleClickSwitch(boolean isOpen) {
        // isOpen is the current state: the view flips to the opposite state first, then
        // mobileSearchSwitch acts on the current one.
        changeSwitchView(!isOpen);
        mobileSearchSwitch(isOpen);
    }

    /**
     * isOpen is the state before the change: false enables the feature, true disables it.
     */
    final void mobileSearchSwitch(boolean isOpen) {
        ComponentName componentName = new ComponentName(
                this.getApplicationContext(), DSDeviceAdminReceiver.class);
        DevicePolicyManager manager = (DevicePolicyManager) this
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!isOpen) {
            NetdiskStatisticsLog.addCount("turn_on_mobile_searcher");
            // 判断设备管理器是否已经激活，若已激活则直接开启
            if(manager.isAdminActive(componentName)){
                // Admin is already active, so the feature is enabled now with no system prompt.
                changeSwitchView(!isOpen);
                ToastUtils.showLongToast(MobileSearchSettings.this, R.string.mobile_search_isOpen);
                saveMobileSearchState(true);
                HandlerBroadcaster.broadcastWithData(
                        5004,
                        0, 0, null, null);
                // The enabled flag is saved before find-me is started, so it stays true even when
                // initDeviceSecrety returns early.
                initDeviceSecrety();
            } else {
                Intent intent = new Intent(
                        DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                        componentName);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                        this.getString(R.string.mobile_search_system_info));
                // The system asks the user to grant admin rights; enabling continues in
                // onActivityResult with REQUEST_CODE_ENABLE_ADMIN.
                startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
            }
        } else {
            // Disabling removes the admin grant as well as stopping find-me, so turning on again
            // goes back through the system prompt.
            manager.removeActiveAdmin(componentName);
            DeviceSecurity.getInstance().stopFindMe(getApplicationContext(),
                    null);
            saveMobileSearchState(false);
            HandlerBroadcaster.broadcastWithData(
                    5005,
                    0, 0, null, null);

        }
    }
    
    /**
     * 保存手机查找开关状态
     * @param isOpen
     */
    private void saveMobileSearchState(boolean isOpen) {
        ConfigStore2.putBoolean("config_mobile_search", isOpen);
        // Committed at once so the flag read by onClick and initParam matches what was just set.
        ConfigStore2.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NetdiskLog.debug(TAG, "onActivityResult::requestCode:" + requestCode
                + "::resultCode:" + resultCode + "::data:");
        switch (requestCode) {
            case REQUEST_CODE_ENABLE_ADMIN:

                // Only a granted request enables the feature; any other result saves nothing and
                // leaves the stored flag false.
                if (RESULT_OK == resultCode) {
                    changeSwitchView(true);
                    NetdiskStatisticsLog
                            .addCount("get_mobile_searcher_system_authorize");
                    saveMobileSearchState(true);
                    HandlerBroadcaster.broadcastWithData(
                            5004,
                            0, 0, null, null);
                    NetdiskLog.debug(TAG, "showMobileSearchInfoDialog:onOkBtnClick:");
                    ToastUtils.showLongToast(MobileSearchSettings.this, R.string.mobile_search_isOpen);

                    initDeviceSecrety();
                }
                break;
            default:
                break;
        }
    }

    private void initDeviceSecrety() {
        String channelId = ConfigStore2.getString("channel_id");
        NetdiskLog.debug(TAG, "channelId:"+channelId);
        // Without a channel id find-me is not started; the error is only logged.
        if(TextUtils.isEmpty(channelId)){
            NetdiskLog.error(TAG, "channelId is empty!");
            return;
        }
        DeviceSecurity.getInstance().startFindMe(getApplicationContext(),
                AccountUtils.getInstance().getDisplayName(),AccountUtils.getInstance().getBduss(), channelId);
    }
    
    private void showMobileSearchInfoTowButtonDialog() {
        DialogBuilder builder = new DialogBuilder();
        // Title, warning text, and start and cancel labels all come from string resources.
        Dialog dialog = builder.showDialogFromResources(this,
                R.string.mobile_search_open_title,
                R.string.mobile_search_waring, R.string.start,
                R.string.cancel);

        // The listener gets both this activity and the dialog it is attached to.
        MobileSearchSettingsDialogListener mobileSearchSettingsDialogListener = new MobileSearchSettingsDialogListener(this, dialog);
        builder.setListener(mobileSearchSettingsDialogListener);
    }
    
    private void changeSwitchView(boolean isOpen) {
        NetdiskLog.debug(TAG, "isOpen::"+isOpen);
        if (isOpen) {
            // When on, the button shows the close image, offering to turn the feature off, and the
            // state image shows associated.
            mMobileSearchButton.setBackgroundResource(R.drawable.mobile_search_close_selector);
            mMobileSearchStateImg.setImageResource(R.drawable.mobile_search_associate);
        } else {
            mMobileSearchButton.setBackgroundResource(R.drawable.mobile_search_open_selector);
            mMobileSearchStateImg.setImageResource(R.drawable.mobile_search_unassociate);
        }
    }

    /**
     * 初始化GPS信息
     */
    private void initGpsInfo() {
        boolean gpsEnabled = DeviceInfo.isGpsEnabled(this);
        if (gpsEnabled) {
            // The hint shows only while GPS is off.
            mMobileSearchGpsTV.setVisibility(View.GONE);
        } else {
            mMobileSearchGpsTV.setVisibility(View.VISIBLE);
        }
    }

}
