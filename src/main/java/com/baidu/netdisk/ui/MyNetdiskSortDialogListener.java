/*
 * Applies the sort choice made in the dialog when it is confirmed; cancel keeps the current rule.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.util.ConfigSettings;
import com.baidu.netdisk.util.config.ConfigStore2;

/**
 * 排序选项框监听器
 */
class MyNetdiskSortDialogListener implements DialogCtrListener {

    final MyNetdiskActivity activity;

    MyNetdiskSortDialogListener(MyNetdiskActivity activity){
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        int sortRule = ConfigSettings.getSortRule();
        // The raw list position is compared to the stored rule, but any non-zero position is
        // stored as 1; e.g. position 2 against rule 1 still stores 1 and refreshes.
        if (sortRule != activity.mSortRuleListPosition) {
            int needRefresh;
            if (activity.mSortRuleListPosition == 0) {
                needRefresh = 0;
            } else {
                needRefresh = 1;
            }
            ConfigStore2.put("sort_rule", Integer.valueOf(needRefresh));
            ConfigStore2.commit();

            activity.refreshListBySort(needRefresh);
        }

    }

    @Override
    public void onCancel() {

    }
}
