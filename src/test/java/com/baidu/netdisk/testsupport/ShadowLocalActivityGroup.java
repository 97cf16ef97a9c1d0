package com.baidu.netdisk.testsupport;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * ActivityGroup.getCurrentActivity as the platform answers it, from the group's
 * LocalActivityManager (Robolectric's own shadow keeps a field that nothing sets); and a result
 * delivered as ActivityThread does, through the dispatchActivityResult that ActivityGroup
 * overrides to hand a tab's result to the tab (Robolectric calls a variant that skips it).
 */
@Implements(ActivityGroup.class)
public class ShadowLocalActivityGroup extends ShadowActivityGroup {

    @RealObject
    private ActivityGroup real;

    @Implementation
    public Activity getCurrentActivity() {
        return real.getLocalActivityManager().getCurrentActivity();
    }

    @Override
    public void internalCallDispatchActivityResult(String who, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(ActivityGroup.class, real, "dispatchActivityResult",
                ClassParameter.from(String.class, who), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
    }
}
