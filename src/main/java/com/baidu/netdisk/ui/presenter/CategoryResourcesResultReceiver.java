/*
 * Receives the outcome of loading one resource category and, on result code 2, loads that category
 * again; the presenter's pendingCount, which every such receiver shares, allows only one retry in
 * a row.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.model.resources.ResourceCategoryEnum;
import com.baidu.netdisk.util.NetdiskLog;

class CategoryResourcesResultReceiver extends ResultReceiver {
    final ResourceListPresenter presenter;
    final ResourceCategoryEnum category;

    CategoryResourcesResultReceiver(ResourceListPresenter presenter,
            Handler next,
            ResourceCategoryEnum category) {
        super(next);
        this.presenter = presenter;
        this.category = category;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == 2) {
            // With pendingCount 0, a code 2 reloads the category and sets the count to 1; the next
            // code 2 finds 1 and resets it to 0 without reloading.
            if (presenter.pendingCount < 1) {
                NetdiskLog.i("ResourceListPresenter", "retry update category resource");
                presenter.loadCategory(category);
                presenter.pendingCount++;
            } else {
                presenter.pendingCount = 0;
            }
        } else if (resultCode == 1) {
            // Code 1 clears the count so a later code 2 may retry again; any other code leaves it
            // as it is.
            presenter.pendingCount = 0;
        }
    }
}
