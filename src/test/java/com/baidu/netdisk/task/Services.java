/*
 * Drains the queue of services the app asked for with startService and builds, creates and starts
 * each one through Robolectric, in the order they were asked for.
 */
package com.baidu.netdisk.task;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the services the app asked for with startService, as the system would (Robolectric does not). */
public final class Services {

    private Services() {
    }

    public static void runStarted() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // An intent with no component names no class to build, so it is dropped.
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }
}
