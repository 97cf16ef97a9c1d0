package com.baidu.netdisk.testsupport;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Activity.getParent as the platform answers it, from the parent that attach gave the activity (an
 * ActivityGroup's tabs get their host); Robolectric's own shadow keeps a field that only setParent
 * sets, which stays the answer for an activity that attach gave none.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = ReflectionHelpers.getField(real, "mParent");
        return parent != null ? parent : super.getParent();
    }
}
