/*
 * Listens to the sort-rule dialog. Confirming saves the position chosen in SettingsActivity and
 * broadcasts message 5008 when the position differs from the stored rule. Cancelling does nothing.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.manager.DialogCtrListener;
import com.baidu.netdisk.util.ConfigSettings;
import com.baidu.netdisk.util.HandlerBroadcaster;
import com.baidu.netdisk.util.config.ConfigStore2;

class SortRuleConfirmListener implements DialogCtrListener {
    final SettingsActivity activity;

    SortRuleConfirmListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        if (ConfigSettings.getSortRule() != activity.mSortRuleListPosition) {
            // Position 0 is stored as 0 and any other position as 1, e.g. position 2 saves 1.
            ConfigStore2.put("sort_rule", Integer.valueOf(activity.mSortRuleListPosition == 0 ? 0 : 1));
            ConfigStore2.commit();
            HandlerBroadcaster.broadcastWithData(5008, 0, 0, null, null);
        }
	}

    @Override
    public void onCancel() {
    }
}
