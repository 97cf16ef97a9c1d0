package com.baidu.pcs;

import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The coupon registration after a sign-in (RegisterRunnable): without the native coupon library
 * it is only logged, and nothing is reported to the handler.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterRunnableTest {

    @Test
    public void aMissingCouponLibraryDoesNotEndTheSignInThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        UserInfoClient client = new UserInfoClient("token");
        // the first use fails to link the library, a later one finds the class unusable
        new RegisterRunnable(client, "bduss", handler).run();
        new RegisterRunnable(client, "bduss", handler).run();
        assertFalse(handler.hasMessages(UserInfoClient.SUCCESS_CODE));
    }
}
