/*
 * Backup guide card for video, checked by default. Unlike the cards built on
 * DefaultQuickSettingsItemView, it inflates its own layout and binds only the checkbox, which
 * holds the whole checked state. set saves that state under the video guide key and records either
 * an open counter or a refuse counter.
 */
package com.baidu.netdisk.ui.widget.quicksettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.config.ConfigStore2;
import com.baidu.netdisk_ss.R;

/**
 * 引导用户备份。
 * 备份功能是默认开启，展示效果类似于{@link BaseQuickSettingsItemView}。
 */

public class VideoQuickSettingsItemView extends BaseQuickSettingsItemView {
    
    private static final String TAG = "VideoQuickSettingsItemView";
    
    protected CheckBox mCheckBox;
    
    protected ImageView mIntroImageView;
    
    protected TextView mTitle;
    
    protected TextView mInfo;
    
    public VideoQuickSettingsItemView(Context context){
        super(context);
    }
    
    public VideoQuickSettingsItemView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }
    
    public VideoQuickSettingsItemView(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    
    @Override
    protected void init(Context context){
        // Passing this as the root attaches the layout's children to this view, so the checkbox
        // lookup below searches within them.
        LayoutInflater.from(context).inflate(R.layout.video_quick_settings_item_view,this);
        mCheckBox = (CheckBox)findViewById(R.id.checkBox);
        // Has to follow the checkbox lookup, because setChecked writes straight to mCheckBox.
        setChecked(true);
    }
    
    @Override
    public void set(){
        ConfigStore2.putBoolean("video_user_guide_checked", isChecked());
        ConfigStore2.commit();
        if(isChecked()){
            // 视频引导开启视频设置
            NetdiskStatisticsLog.addCount("guide_open_video_setup");
        }else{
            // 视频引导拒绝视频设置
            NetdiskStatisticsLog.addCount("guide_refuse_video_setup");
        }
    }
    
    /**
     * These three methods delegate to mCheckBox and throw if they are called before init has bound
     * it.
     */
    @Override
    public void setChecked(boolean checked){
        mCheckBox.setChecked(checked);
    }
    
    @Override
    public boolean isChecked(){
        return mCheckBox.isChecked();
    }
    
    @Override
    public void toggle(){
        mCheckBox.toggle();
    }
}
