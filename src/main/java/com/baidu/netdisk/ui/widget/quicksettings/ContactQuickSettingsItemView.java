/*
 * Backup guide card for contacts. It uses the same shared layout as the other cards, but its
 * checkbox starts unchecked. set saves the checkbox state under the address guide key, then
 * records two acceptance counters when checked or one refusal counter otherwise.
 */
package com.baidu.netdisk.ui.widget.quicksettings;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

/**
 * 引导用户备份。
 * 备份功能是默认关闭，展示效果类似于{@link BaseQuickSettingsItemView}。
 */

public class ContactQuickSettingsItemView extends DefaultQuickSettingsItemView {
    
    private static final String TAG = "ContactQuickSettingsItemView";
    
    public ContactQuickSettingsItemView(Context context){
        super(context);
    }
    
    public ContactQuickSettingsItemView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }
    
    public ContactQuickSettingsItemView(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    
    @Override
    protected void init(Context context){
        super.init(context);
        mIntroImageView.setBackgroundResource(R.drawable.contact_quick_settings);
        mTitle.setText(R.string.contact_backup_quick_settings_title);
        mInfo.setText(R.string.contact_backup_quick_settings_info);
        // Unchecked by default, unlike the album and SMS cards, so leaving this card alone counts
        // as refusing when set runs.
        setChecked(false);
    }
    
    @Override
    public void set(){
        // 保存联系人开关
        ConfigStore2.putBoolean("address_user_guide_checked", isChecked());
        ConfigStore2.commit();
        // Both acceptance counters are incremented together on every accepted save.
        if(isChecked()){
            // 用户引导接受pim备份
            NetdiskStatisticsLog.addCount("accept_pim_first");
            // 用户引导接受pim备份
            NetdiskStatisticsLog.addCount("accept_pim");
        }else{
            // pim引导拒绝备份通讯录
            NetdiskStatisticsLog.addCount("guide_refuse_pim_backup");
        }
    }
}
