package com.baidu.netdisk.ui.widget;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.netdisk.ui.ResourceListActivity;
import com.baidu.netdisk.ui.view.WapResourceAcitivty;
import com.baidu.netdisk.util.NetdiskStatisticsLog;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.NetdiskLog;

/**
 * Item click handler for the favorites grid. Outside normal mode it does nothing; row 0 opens the
 * resource list to add a site, and any other row opens that row's site in the web resource screen.
 */
class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

    final FavoriteResourceFragment fragment;

    FavoriteItemClickListener(FavoriteResourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NetdiskLog.debug("ResourceFavoritesFragment", "onItemClick pos = " + position);
        // Taps while editing are ignored, so editing never navigates away.
        if (fragment.mAdapter.getMode() != FavoriteResourceAdapter.MODE_NORMAL) {
            return;
        }
        if (position == 0) {
            //点了第一个,加号
            NetdiskStatisticsLog.addCount("UserDefine_Button_Click");
            fragment.navigate(ResourceListActivity.class);
        } else {
            // The position indexes the cursor directly, so the cursor's row 0 sits behind the add
            // button and a tap on position 1 reads cursor row 1.
            Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
            String title = cursor.getString(cursor
                    .getColumnIndex("title"));
            String url = cursor.getString(cursor
                    .getColumnIndex("url"));
            NetdiskLog.debug("ResourceFavoritesFragment", "title = " + title + " url = " + url);
            // The url is logged with the click count as an extra field.
            NetdiskStatisticsLogForMutilFields.getInstance().updateCount(
                    "Favorite_Site_Click", url);

            fragment.navigate(WapResourceAcitivty.class, WapResourceAcitivty.createBundle(title, url));
        }
    }
}
