/*
 * Click handler that hides the title bar's favorite-button tag and then opens the offline
 * resources screen through the activity's navigate method.
 */
package com.baidu.netdisk.ui.view;

import android.view.View;

class WapOfflineNavClickListener implements View.OnClickListener {
    final WapResourceAcitivty activity;

    WapOfflineNavClickListener(WapResourceAcitivty wapResourceAcitivty) {
        this.activity = wapResourceAcitivty;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.activity.mTitleView.hideFavBtnTag();
        this.activity.navigate(OfflineResourcesActivity.class);
    }
}
