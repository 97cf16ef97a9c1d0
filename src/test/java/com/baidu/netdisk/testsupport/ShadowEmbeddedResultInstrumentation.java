package com.baidu.netdisk.testsupport;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * An activity started for a result by an ActivityGroup's tab is recorded, as the platform does,
 * for the tab's embedded id, so that the result comes back to the tab through its host
 * (Robolectric's own shadow records no target, and the host keeps the result).
 */
@Implements(Instrumentation.class)
public class ShadowEmbeddedResultInstrumentation extends ShadowInstrumentation {

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread,
            IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
        String embeddedId = target == null ? null : ReflectionHelpers.getField(target, "mEmbeddedID");
        return embeddedId == null
                ? super.execStartActivity(who, contextThread, token, target, intent, requestCode, options)
                : super.execStartActivity(who, contextThread, token, embeddedId, intent, requestCode, options);
    }
}
