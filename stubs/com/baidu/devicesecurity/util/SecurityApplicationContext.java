/* Stand-in for the Baidu device security (find my phone) SDK, com.baidu.devicesecurity, whose
 * device service part can't be had here: the process-wide holder of the DSApplication. */
package com.baidu.devicesecurity.util;

import com.baidu.devicesecurity.activity.DSApplication;

/**
 * Remembers the DSApplication once it is set up, for parts that have no context at hand.
 */
public final class SecurityApplicationContext {

    private static volatile DSApplication sApplication;

    private SecurityApplicationContext() {
    }

    public static void initApplicationContext(DSApplication application) {
        sApplication = application;
    }

    public static DSApplication getApplicationContext() {
        return sApplication;
    }
}
