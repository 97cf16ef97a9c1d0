/*
 * Carries one progress update for a VerticalProgressBar so it can be run later. After applying the
 * stored values through doRefreshProgress, run puts the instance back into the bar's
 * mRefreshProgressRunnable field, so the bar can reuse it through updateArguments instead of
 * creating a new runnable.
 */
package com.baidu.netdisk.plugin.videoplayer.widget;

class ProgressRefreshRunnable implements Runnable {
    final VerticalProgressBar progressBar;

    private int progress;

    private int secondaryProgress;

    private boolean fromUser;

    ProgressRefreshRunnable(VerticalProgressBar progressBar, int progress, int secondaryProgress, boolean fromUser) {
        this.progressBar = progressBar;
        this.progress = progress;
        this.secondaryProgress = secondaryProgress;
        this.fromUser = fromUser;
    }

    @Override
    public void run() {
        progressBar.doRefreshProgress(progress, secondaryProgress, fromUser);
        // Put ourselves back in the cache when we are done
        progressBar.mRefreshProgressRunnable = this;
    }

    /**
     * Only replaces the stored values; nothing is applied until run is called again.
     */
    public void updateArguments(int progress, int secondaryProgress,
            boolean fromUser) {
        this.progress = progress;
        this.secondaryProgress = secondaryProgress;
        this.fromUser = fromUser;
    }
}
