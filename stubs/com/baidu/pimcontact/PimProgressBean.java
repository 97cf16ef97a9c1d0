/* Stand-in for the Baidu contact cloud SDK (com.baidu.pimcontact), which can't be had here: the
 * progress of one contact sync. */
package com.baidu.pimcontact;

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
