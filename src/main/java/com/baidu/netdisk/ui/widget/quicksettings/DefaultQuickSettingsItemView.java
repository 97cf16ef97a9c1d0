/*
 * Shared base for the backup guide cards. init inflates one layout into this view and binds the
 * picture, checkbox, title, info and slogan views. The checked state lives only in the checkbox.
 * Subclasses call super.init before using the protected view fields, because those fields stay
 * null until it runs. set does nothing here, so a card that must save the user's choice overrides
 * it.
 */
package com.baidu.netdisk.ui.widget.quicksettings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;

/**
 * 用户引导使用的默认的{@link BaseQuickSettingsItemView}
 * 
 * @see BaseQuickSettingsItemView
 * 
 * <p>
 * 在此版本中要求用户引导的每一个版面都有如下内容：
 * 介绍图，标题，子标题
 * </p>
 * 
 */
public abstract class DefaultQuickSettingsItemView extends BaseQuickSettingsItemView {
    
    private static final String TAG = "DefaultQuickSettingsItemView";
    
    protected CheckBox mCheckBox;
    
    protected ImageView mIntroImageView;
    
    protected TextView mTitle;
    
    protected TextView mInfo;
    
    protected ImageView mEnlageStorageSlogen;
    
    public DefaultQuickSettingsItemView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }
    
    public DefaultQuickSettingsItemView(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    
    public DefaultQuickSettingsItemView(Context context){
        super(context);
    }
    
    @Override
    protected void init(Context context){
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls below search within them.
        LayoutInflater.from(context).inflate(R.layout.default_quick_settings_item_view,this);
        mIntroImageView = (ImageView)findViewById(R.id.introImageView);
        mCheckBox = (CheckBox)findViewById(R.id.checkBox);
        // Made visible in code so the toggle shows whatever visibility the layout declares.
        mCheckBox.setVisibility(View.VISIBLE);
        mTitle = (TextView)findViewById(R.id.title);
        mInfo = (TextView)findViewById(R.id.introInfo);
        mEnlageStorageSlogen = (ImageView)findViewById(R.id.enlageStorageSlogan);
    }
    
    @Override
    public void set(){

    }
    
    /**
     * setChecked, isChecked and toggle all delegate to mCheckBox, so calling them before init has
     * bound it throws a NullPointerException.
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
