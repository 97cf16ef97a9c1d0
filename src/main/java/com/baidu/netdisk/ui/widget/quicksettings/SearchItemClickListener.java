/*
 * Click handler for the search guide card that logs the tap and then opens the search box's
 * searchable-items settings, using the context stored in the card.
 */
package com.baidu.netdisk.ui.widget.quicksettings;

import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;

class SearchItemClickListener implements View.OnClickListener {
    final SearchQuickSettingsItemView searchItemView;
    
    SearchItemClickListener(SearchQuickSettingsItemView itemView){
        searchItemView = itemView;
    }
    
    @Override
    public void onClick(View v){
        NetdiskLog.log("SearchQuickSettingsItemView", "start setting activity of searchbox");
        SearchQuickSettingsItemView.startSearchableItemSettingActivity(searchItemView.mContext);
    }
}
