package com.baidu.netdisk.testsupport;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * ActivityGroup.getCurrentActivity as the platform answers it, from the group's
 * LocalActivityManager (Robolectric's own shadow keeps a field that nothing sets).
 */
@Implements(ActivityGroup.class)
public class ShadowLocalActivityGroup extends ShadowActivityGroup {

    @RealObject
    private ActivityGroup real;

    @Implementation
    public Activity getCurrentActivity() {
        return real.getLocalActivityManager().getCurrentActivity();
    }
}
