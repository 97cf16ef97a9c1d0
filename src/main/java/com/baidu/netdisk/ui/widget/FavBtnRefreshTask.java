/*
 * Background task that reads the stored offline_title_fav_icon flag off the UI thread, treating a
 * missing flag as false. It then shows or hides the title view's favorite button tag to match.
 */
package com.baidu.netdisk.ui.widget;

import android.os.AsyncTask;
import android.view.View;

import com.baidu.netdisk.util.NetdiskLog;
import com.baidu.netdisk.util.config.ConfigStore2;

class FavBtnRefreshTask extends AsyncTask<Void, Integer, Boolean> {

    final HotResourceTitleView titleView;

    FavBtnRefreshTask(HotResourceTitleView titleView) {
        this.titleView = titleView;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret;
        ret = ConfigStore2.getBoolean("offline_title_fav_icon", false);
        // Same as returning ret; the boxed result is never null.
        if (ret) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        NetdiskLog.debug("HotResourceTitleView", "refreshFavBtnTag::result = " + result);
        titleView.mFavBtnTag.setVisibility(result ? View.VISIBLE : View.GONE);
    }
}
