/*
 * Dialog handler that, on OK, removes each given position from the activity's selection state and
 * then starts the move action; cancel does nothing.
 */
package com.baidu.netdisk.ui;

import com.baidu.netdisk.ui.manager.DialogCtrListener;

import java.util.HashSet;

/**
 * 取消所选位置的选中状态后执行移动操作
 */
class MyNetdiskDeleteSelectedListener implements DialogCtrListener {

    private final MyNetdiskActivity activity;
    private final HashSet selectedPositions;

    MyNetdiskDeleteSelectedListener(MyNetdiskActivity activity, HashSet selectedPositions) {
        this.activity = activity;
        this.selectedPositions = selectedPositions;
    }

    @Override
    public void onOkBtnClick() {
        // Positions are data indexes, but the view-mode switcher counts header rows too, so each
        // one is shifted by the header count: position 2 with one header clears row 3.
        int headerCount = activity.mViewModeSwitcher.getHeaderViewsCount();
        for (Integer position : (HashSet<Integer>) selectedPositions) {
            activity.mViewModeSwitcher.clearItemChecked(position + headerCount);
            activity.selectedItemPositions.remove(position);
            activity.selectedItems.remove(position.intValue());
            // The edit view is updated once per removed position, inside the loop.
            activity.updateEditView();
        }
        activity.onButtonMove();
    }

    @Override
    public void onCancelBtnClick() {

    }
}
