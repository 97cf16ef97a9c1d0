package com.baidu.netdisk;

import android.support.v4.content.LocalBroadcastManager;

import com.baidu.netdisk.testsupport.TestServer;

import java.lang.reflect.Field;

/**
 * The app as the tests start it (robolectric.properties names it): before NetDiskApplication starts,
 * the server stand-in runs and DebugDomainConfig's settings file points every host at it. Each start
 * is a new process, so the support library's LocalBroadcastManager drops the receivers of an
 * earlier test's screens.
 */
public class TestNetDiskApplication extends NetDiskApplication {

    @Override
    public void onCreate() {
        TestServer.pointAppAtServer();
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
