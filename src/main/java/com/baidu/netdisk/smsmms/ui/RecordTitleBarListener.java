/*
 * Title-bar callbacks for the operation-record screen: the back button finishes SmsmmsRecord, and
 * the select-all button has no effect.
 */
package com.baidu.netdisk.smsmms.ui;

import com.baidu.netdisk.ui.widget.titlebar.CommonTitleBarHelper;

/**
 * TitleBar监听事件
 *
 */
class RecordTitleBarListener implements CommonTitleBarHelper.OnFilePickActivityTitleListener {

    final SmsmmsRecord recordActivity;

    RecordTitleBarListener(SmsmmsRecord recordActivity) {
        this.recordActivity = recordActivity;
    }

    @Override
    public void onSelectAllBtnClick() {
    }

    @Override
    public void onBackClick() {
        recordActivity.finish();
    }

}
