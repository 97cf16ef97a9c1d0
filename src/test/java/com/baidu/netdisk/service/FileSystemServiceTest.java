/*
 * Checks that FileSystemService does not stop itself while either of its two worker threads still
 * has work. A ResultReceiver with no handler holds the quota request's thread on a latch. A diff
 * is then sent and drained by posting a marker runnable onto the diff looper. The test checks that
 * the service has not stopped, opens the latch, and only then expects the self-stop.
 */
package com.baidu.netdisk.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.baidu.netdisk.testsupport.TestAccounts;
import com.baidu.netdisk.testsupport.TestWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The file system service stops only when the work of both its threads is done. */
@RunWith(RobolectricTestRunner.class)
public class FileSystemServiceTest {

    @Test
    public void aDiffFinishingWhileTheOtherThreadStillWorksLeavesTheServiceRunning() throws Exception {
        String bduss = TestAccounts.signIn("fsstop1");
        final FileSystemService service = Robolectric.buildService(FileSystemService.class).create().get();
        final CountDownLatch answered = new CountDownLatch(1);
        final CountDownLatch gate = new CountDownLatch(1);
        // the quota answer is handled on the normal thread, which waits there until the gate opens
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answered.countDown();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // Re-sets the interrupt flag so the thread that owns this call can still see
                    // the interrupt after the wait ends early.
                    Thread.currentThread().interrupt();
                }
            }
        };
        service.onStartCommand(new Intent("com.baidu.netdisk.ACTION_GET_QUOTA")
                .putExtra("com.baidu.netdisk.extra.BDUSS", bduss)
                .putExtra("com.baidu.netdisk.extra.RECEIVER", receiver), 0, 1);
        // Once the answer has arrived, the quota request is known to be in progress and held at
        // the gate, so the diff below arrives while the normal thread is busy.
        assertTrue(answered.await(10, TimeUnit.SECONDS));

        // a diff of a signed-out session is done at once on its own thread
        assertTrue(ServiceMessageTask.isIdle());
        service.onStartCommand(new Intent("com.baidu.netdisk.ACTION_DIFF"), 0, 2);
        final CountDownLatch diffDone = new CountDownLatch(1);
        // The diff looper is read by reflection from the service's diffLooper field. A runnable
        // posted to it runs only after everything queued there before it, so the countdown shows
        // that the diff has been handled.
        new Handler((Looper) ReflectionHelpers.getField(service, "diffLooper")).post(diffDone::countDown);
        assertTrue(diffDone.await(10, TimeUnit.SECONDS));
        // If the diff finishing had stopped the service, this would already be true while start id
        // 1 is still held at the gate.
        assertFalse(shadowOf(service).isStoppedBySelf());

        gate.countDown();
        TestWait.until("stopped once the quota request is done", () -> shadowOf(service).isStoppedBySelf());
    }
}
