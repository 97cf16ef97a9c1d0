/*
 * Passes a click on the reload button to the adapter's reload callback; the clicked view is not
 * used.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final ExpandableTaskAdapter adapter;
    
    ReloadClickListener(ExpandableTaskAdapter adapter){
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        adapter.reloadBtnClickListener.onReloadBtnClick();
        
    }

}
