/*
 * Holds a SearchActivity and, when run, shows the drop-down list of its mSearchText field if that
 * is still possible.
 */
package com.baidu.netdisk.ui;

/**
 * 搜索历史列表弹出框重新弹出任务
 */
class SearchDropDownTask implements Runnable {
    final SearchActivity activity;

    SearchDropDownTask(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Shows only when the field exists, has an adapter with at least one row, and the activity
        // is not being destroyed.
        if (activity.mSearchText != null
                && activity.mSearchText.getAdapter() != null
                && !activity.mSearchText.getAdapter().isEmpty()
                && !activity.isDestroying()) {
            activity.mSearchText.showDropDown();
        }
    }
}
