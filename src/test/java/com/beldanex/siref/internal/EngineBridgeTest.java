/*
 * Builds a bridge on the test application with no service registered for it, releases it at once,
 * and checks that Robolectric's shadow application reports no bound connection left behind.
 */
package com.beldanex.siref.internal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.beldanex.siref.v3.MessageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {
    /** A bridge released before its engine service connects gives its binding back. */
    @Test
    public void releaseBeforeConnectUnbinds() {
        Application app = RuntimeEnvironment.getApplication();
        EngineBridge bridge = new EngineBridge(app, "", new MessageManager(), null, false);
        bridge.release(app);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
