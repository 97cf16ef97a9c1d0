/* Stand-in for the Baidu SMS cloud SDK (com.baidu.pim), which can't be had here: the
 * progress of one backup or restore. */
package com.baidu.pim;

/**
 * Progress in percent, 0 to 100.
 */
public class PimProgressBean {

    private final int progress;

    public PimProgressBean(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
