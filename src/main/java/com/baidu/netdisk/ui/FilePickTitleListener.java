/*
 * Title bar callbacks for the file-pick screen: a back click goes to the list fragment's own back
 * handling, and select-all does nothing.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper.OnFilePickActivityTitleListener;

class FilePickTitleListener implements OnFilePickActivityTitleListener {

    final NetdiskFilelistActivity activity;

    FilePickTitleListener(NetdiskFilelistActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSelectAllBtnClick() {

    }

    @Override
    public void onBackClick() {
        activity.mListFragment.onBackPressed();
    }
}
