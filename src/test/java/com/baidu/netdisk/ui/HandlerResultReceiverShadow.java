package com.baidu.netdisk.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Delivers a ResultReceiver's result on the receiver's own handler, as the platform does for a
 * receiver that went through an Intent (Robolectric's own shadow calls onReceiveResult on the
 * sending thread).
 */
@Implements(ResultReceiver.class)
public class HandlerResultReceiverShadow {

    @RealObject
    private ResultReceiver real;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                        ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
            }
        };
        if (handler != null) {
            handler.post(deliver);
        } else {
            deliver.run();
        }
    }
}
