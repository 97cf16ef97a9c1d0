/*
 * Backup guide card for the photo album that is checked by default. init reuses the shared card
 * layout from the superclass and only fills in the picture and texts, so super.init must run first
 * because it creates the views used here. set saves the checkbox state under the album guide key
 * and records three usage counters when the user accepts, or one when the user refuses.
 */
package com.baidu.netdisk.ui.widget.quicksettings;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

/**
 * 引导用户备份。
 * 备份功能默认为开启，效果类似于{@link BaseQuickSettingsItemView}。
 */

public class AlbumQuickSettingsItemView extends DefaultQuickSettingsItemView {
    
    
    private static final String TAG = "AlbumQuickSettingItemView";
    
    public AlbumQuickSettingsItemView(Context context){
        super(context);
    }
    
    public AlbumQuickSettingsItemView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }
    
    public AlbumQuickSettingsItemView(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    
    @Override
    protected void init(final Context context){
        super.init(context);
        mIntroImageView.setBackgroundResource(R.drawable.album_quick_settings);
        mTitle.setText(R.string.album_backup_quick_settings_title);
        mInfo.setText(R.string.album_backup_quick_settings_info);
        // Checked by default, so a user who leaves the card untouched opts in when set is called.
        setChecked(true);
    }
    
    @Override
    public void set(){
        ConfigStore2.putBoolean("album_user_guide_checked", isChecked());
        ConfigStore2.commit();
        if(isChecked()){
            NetdiskStatisticsLog.addCount("accept_album_backup_all");
            // 用户引导接受图片备份
            NetdiskStatisticsLog.addCount("guide_open_album_backup");
            // 用户引导接受备份全部视频和图片 相册备份设置次数
            NetdiskStatisticsLog.addCount("choose_backup_video_photo");
        }else{
            // 相册引导拒绝备份相册
            NetdiskStatisticsLog.addCount("guide_refuse_album_backup");
        }
    }
}
