/*
 * Backup guide card for SMS, checked by default. init fills the shared card layout with the SMS
 * picture and texts after super.init has created the views. set saves the checkbox state under the
 * SMS backup key and records exactly one counter, either the open counter or the refuse counter.
 */
package com.baidu.netdisk.ui.widget.quicksettings;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

/**
 * 引导用户备份。
 * 短信备份默认开启，效果类似于{@link BaseQuickSettingsItemView}。
 */

public class SMSQuickSettingsItemView extends DefaultQuickSettingsItemView {
    
    
    private static final String TAG = "SMSQuickSettingsItemView";
    
    public SMSQuickSettingsItemView(Context context){
        super(context);
    }
    
    public SMSQuickSettingsItemView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }
    
    public SMSQuickSettingsItemView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    protected void init(Context context){
        super.init(context);
        mIntroImageView.setBackgroundResource(R.drawable.sms_quick_settings);
        mTitle.setText(R.string.sms_backup_quick_settings_title);
        mInfo.setText(R.string.sms_backup_quick_settings_info);
        // Default on, so an untouched card records the open counter when set runs.
        setChecked(true);
    }
    
    @Override
    public void set(){
        ConfigStore2.putBoolean("sms_backup_checked", isChecked());
        ConfigStore2.commit();
        if(isChecked()){
            NetdiskStatisticsLog.addCount("guide_open_sms_backup");
        }else{
            NetdiskStatisticsLog.addCount("guide_refuse_sms_backup");
        }
    }
}
