/*
 * Runnable that, when run, initializes the VideoPlayerPluginManager singleton with the Context
 * taken from the presenter's view.
 */
package com.baidu.netdisk.ui.presenter;

import com.baidu.netdisk.util.VideoPlayerPluginManager;

class CopyByUserCleanupRunnable implements Runnable {
    final CopyByUserPresenter presenter;

    CopyByUserCleanupRunnable(CopyByUserPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        VideoPlayerPluginManager.getInstance().init(presenter.view.getContext());
    }
}
