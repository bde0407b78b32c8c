/*
 * Checks that release ends the thread on which the Excutor ran a submitted task.
 */
package com.alipay.android.phone.blox.framework;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExcutorTest {

    @Test
    public void releaseEndsThePrivateWorkerThread() throws Exception {
        Excutor excutor = new Excutor();
        // The task records its own thread so the test can join it after release. The latch ensures
        // the task has run before worker[0] is read.
        final Thread[] worker = new Thread[1];
        final CountDownLatch ran = new CountDownLatch(1);
        excutor.excute(() -> {
            worker[0] = Thread.currentThread();
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        excutor.release();
        worker[0].join(5000);
        assertFalse(worker[0].isAlive());
    }
}
