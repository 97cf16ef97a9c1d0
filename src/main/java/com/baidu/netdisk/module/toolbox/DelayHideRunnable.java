/*
 * Runs off the UI thread, blocks for 5000 ms, then posts HideInfoViewRunnable onto the list
 * activity's UI thread to do the hiding.
 */
package com.baidu.netdisk.module.toolbox;

import com.baidu.netdisk.util.NetdiskLog;

// 延迟5秒，隐藏提示view
class DelayHideRunnable implements Runnable {

    final StrengthenAppList list;

    DelayHideRunnable(StrengthenAppList list) {
        this.list = list;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException exception) {
            // An interrupt only cuts the wait short and is logged; the hide is still posted below.
            NetdiskLog.error("StrengthenAppList", "", exception);
        }
        list.runOnUiThread(new HideInfoViewRunnable(this));
    }
}
