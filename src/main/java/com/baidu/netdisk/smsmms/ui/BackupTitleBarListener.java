/*
 * Title-bar callbacks for the backup screen: the back button finishes the activity, while the
 * select-all button has no effect at all.
 */
package com.baidu.netdisk.smsmms.ui;

import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;

/**
 * TitleBar监听事件
 *
 */
class BackupTitleBarListener implements CommonTitleBarHelper.OnFilePickActivityTitleListener {

    final SmsmmsBackupMain backupActivity;

    BackupTitleBarListener(SmsmmsBackupMain backupActivity) {
        this.backupActivity = backupActivity;
    }

    @Override
    public void onSelectAllBtnClick() {
    }

    @Override
    public void onBackClick() {
        backupActivity.finish();
    }

}
