/*
 * Retries a category load at most once per failure run, using the presenter's shared initCount.
 * Code 2 reloads the same category when initCount is below 1 and increments it; otherwise it
 * resets initCount to 0 without reloading. Code 1 resets the counter, and other codes change
 * nothing.
 */
package com.baidu.netdisk.ui.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.baidu.netdisk.model.resources.ResourceCategoryEnum;
import com.baidu.netdisk.util.NetdiskLog;

class ResourceListRetryReceiver extends ResultReceiver {

    /**
     * The category reloaded on a retry, fixed when the receiver is built.
     */
    final ResourceCategoryEnum category;

    final CategoryResourcePresenter presenter;

    ResourceListRetryReceiver(CategoryResourcePresenter presenter,
                              Handler handler, ResourceCategoryEnum category) {
        super(handler);
        this.presenter = presenter;
        this.category = category;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == 2) {
            // From 0, a failure reloads and sets 1. A second failure resets to 0 and stops.
            if (presenter.initCount < 1) {
                NetdiskLog.debug("ResourceListPresenter", "retry update category resource");
                presenter.loadCategoryResources(category);
                ++presenter.initCount;
            } else
                presenter.initCount = 0;

        } else if (resultCode == 1) {
            presenter.initCount = 0;
        }
    }
}
