package com.baidu.netdisk;

import com.baidu.netdisk.testsupport.TestServer;

/**
 * The app as the tests start it (robolectric.properties names it): before NetDiskApplication starts,
 * the server stand-in runs and DebugDomainConfig's settings file points every host at it.
 */
public class TestNetDiskApplication extends NetDiskApplication {

    @Override
    public void onCreate() {
        TestServer.pointAppAtServer();
        super.onCreate();
    }
}
