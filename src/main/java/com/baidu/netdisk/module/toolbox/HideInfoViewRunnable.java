/*
 * UI-thread step posted by DelayHideRunnable; it reaches the list activity through that task and
 * sets the info view to GONE, which also frees its layout space.
 */
package com.baidu.netdisk.module.toolbox;

import android.view.View;

class HideInfoViewRunnable implements Runnable {
    final DelayHideRunnable parentTask;

    HideInfoViewRunnable(DelayHideRunnable parentTask) {
        this.parentTask = parentTask;
    }

    @Override
    public void run() {
        (this.parentTask.list).mStrengthenAppListInfo.setVisibility(View.GONE);
    }
}
