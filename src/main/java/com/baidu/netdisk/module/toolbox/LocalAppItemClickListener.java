/*
 * Opens StrengthenAppDetails for a tapped row of the local app list, passing the app id that the
 * adapter stored in the row's view holder.
 */
package com.baidu.netdisk.module.toolbox;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.netdisk.util.NetdiskLog;

class LocalAppItemClickListener implements AdapterView.OnItemClickListener {
    final StrengthenAppList list;

    LocalAppItemClickListener(StrengthenAppList list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NetdiskLog.info("StrengthenAppList", "item click :");
        // The cast holds only for rows built by LocalAppListAdapter.newView, which tags each row
        // with a LocalAppViewHolder.
        LocalAppViewHolder holder = (LocalAppViewHolder)view.getTag();
        int appId = holder.appId;
        Intent intent = new Intent(list, StrengthenAppDetails.class);
        intent.putExtra("com.baidu.netdisk.EXTRA_STRENGTHEN_APP_ID", appId);
        list.startActivity(intent);
    }
}
