/*
 * Click handler for a favorite's delete icon. It reads the item id that the adapter stored as the
 * view's tag, counts the delete in statistics and asks the fragment's presenter to delete that
 * resource.
 */
package com.baidu.netdisk.ui.widget;

import android.view.View;

import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk.util.NetdiskLog;

class FavoriteDeleteClickListener implements View.OnClickListener {

    final FavoriteResourceAdapter adapter;

    FavoriteDeleteClickListener(FavoriteResourceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int id = (Integer) v.getTag();
        NetdiskLog.debug("ResourceFavoritesFragment", "onClick deleteItem + id = " + id);
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Resource_Favorite_Site_Delete");
        adapter.fragment.mPresenter.deleteResource(id);
    }
}
