/*
 * Closes the resource list activity when its back control is clicked, with no further checks.
 */
package com.baidu.netdisk.ui;

import android.view.View;

class ResourceListBackClickListener implements View.OnClickListener {
    final ResourceListActivity activity;
    ResourceListBackClickListener(ResourceListActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.finish();
    }
}
