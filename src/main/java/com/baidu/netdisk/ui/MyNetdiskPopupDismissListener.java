/*
 * When the popup closes, tells the title bar helper that the spinner is no longer expanded.
 */
package com.baidu.netdisk.ui;

class MyNetdiskPopupDismissListener implements PopupWindowDismissListener {

    final MyNetdiskActivity activity;

    MyNetdiskPopupDismissListener(MyNetdiskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.mTitleBarHelper.setSpinnerExpanded(false);
    }

}
