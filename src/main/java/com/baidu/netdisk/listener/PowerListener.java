package com.baidu.netdisk.listener;

/**
 * Told when the battery becomes low (and not charging) and when it is adequate again; see
 * BatteryPowerListener.
 */
public interface PowerListener {

    /** The battery is adequate again (charged up or connected to power). */
    void powerAdequated();

    /** The battery is low and not charging. */
    void powerLacked();
}
