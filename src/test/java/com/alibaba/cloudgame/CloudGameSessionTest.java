/*
 * Registers a listener with the SDK's static service and calls prepare with an empty prepare
 * object. It checks that the listener hears exactly one warning, then removes the listener and
 * checks that a second prepare adds nothing. Every SDK call is followed by idling the main looper,
 * because the test expects registration and delivery to be complete only once queued main-thread
 * work has run.
 */
package com.alibaba.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.cloudgame.model.CGGamePrepareObj;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A game session cannot connect: the error reaches the app's listener through the SDK's per-game registry. */
@RunWith(RobolectricTestRunner.class)
public class CloudGameSessionTest {
    @Test
    public void prepareReportsConnectErrorToListenerThenRemovedListenerHearsNothing() {
        List<String> events = new ArrayList<>();
        // Each callback is recorded as type/subCode, so the assertions compare only the event kind
        // and sub-code and ignore category, code and data.
        CGPaaSListener listener = (category, code, subCode, data, type) -> events.add(type + "/" + subCode);
        ACGGamePaaSService.addListener(listener);
        shadowOf(Looper.getMainLooper()).idle();

        ACGGamePaaSService.getCoreManager().prepare(new CGGamePrepareObj());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onWarning/403030"), events);

        ACGGamePaaSService.removeListener(listener);
        shadowOf(Looper.getMainLooper()).idle();
        ACGGamePaaSService.getCoreManager().prepare(new CGGamePrepareObj());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
    }
}
