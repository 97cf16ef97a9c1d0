/*
 * Guide card that opens an external search box's settings screen instead of holding a checkbox.
 * init inflates its own layout and makes the whole card clickable through SearchItemClickListener.
 * The checkable methods are deliberately empty, so set saves nothing and isChecked always reports
 * false. The static launcher starts the settings activity only when some installed app handles its
 * action.
 */
package com.baidu.netdisk.ui.widget.quicksettings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.netdisk_ss.R;

import java.util.List;

/**
 * 引导用户打开搜索框的可搜索项设置，展示效果类似于{@link BaseQuickSettingsItemView}。
 */

public class SearchQuickSettingsItemView extends BaseQuickSettingsItemView {
    
    private static final String TAG = "SearchQuickSettingsItemView";
    
    protected ImageView mRightArrow;
    
    protected ImageView mIntroImageView;
    
    protected TextView mTitle;
    
    protected TextView mInfo;
    
    /**
     * Kept for SearchItemClickListener, which reads it to launch the settings activity.
     */
    Context mContext = null;
    
    public SearchQuickSettingsItemView(Context context){
        super(context);
        mContext = context;
    }
    
    public SearchQuickSettingsItemView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        mContext = context;
    }
    
    public SearchQuickSettingsItemView(Context context,AttributeSet attrs){
        super(context,attrs);
        mContext = context;
    }
    
    @Override
    protected void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.search_quick_settings_item_view,this);
        mRightArrow = (ImageView)findViewById(R.id.right_arrow);
        // The listener goes on the card itself, so a tap anywhere on it opens the settings.
        setOnClickListener(new SearchItemClickListener(this));
    }
    
    @Override
    public void set(){
    }
    
    @Override
    public void setChecked(boolean checked){
    }
    
    /**
     * Always false, because this card has no checkbox state.
     */
    @Override
    public boolean isChecked(){
        return false;
    }
    
    @Override
    public void toggle(){
    }
    
    /**
     * Queries the package manager before starting the activity, because startActivity throws
     * ActivityNotFoundException when no app handles the action. With no match the call returns
     * without doing anything.
     */
    public static void startSearchableItemSettingActivity(Context context){
        Intent toOut = new Intent("com.baidu.searchbox.action.SEARCHABLE_ITEMS");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> listLaunchActivity = packageManager.queryIntentActivities(toOut,0);
        boolean searchboxExists = (listLaunchActivity.size() > 0) ? true : false;
        if(searchboxExists){
            context.startActivity(toOut);
        }
    }
}
