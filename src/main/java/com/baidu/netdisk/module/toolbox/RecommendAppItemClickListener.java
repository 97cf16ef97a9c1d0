/*
 * Opens StrengthenAppDetails for a tapped recommended app. Despite its name, the holder's position
 * field carries the app_id that RecommendAppListAdapter.bindView stored, not the row's list
 * position.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.netdisk.util.NetdiskLog;

class RecommendAppItemClickListener implements AdapterView.OnItemClickListener {
    final StrengthenAppList list;

    RecommendAppItemClickListener(StrengthenAppList list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NetdiskLog.info("StrengthenAppList", "item click :");
        // The cast holds only for rows built by RecommendAppListAdapter.newView.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        int appId = viewHolder.position;
        Intent intent = new Intent(list, StrengthenAppDetails.class);
        intent.putExtra("com.baidu.netdisk.EXTRA_STRENGTHEN_APP_ID", appId);
        list.startActivity(intent);
    }
}
