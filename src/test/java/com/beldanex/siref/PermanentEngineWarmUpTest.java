/*
 * Registers a main-looper Handler as the binder the keep-alive service returns. Messages the
 * manager sends over that binding land in received, and the replyTo they carry becomes the channel
 * for engine replies. The test then plays the engine: it sends a ready event back, and later
 * pushes a finishing pause through the manager itself, checking the ready flag after each step.
 */
package com.beldanex.siref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import com.beldanex.siref.internal.KeepAliveEngineService;
import com.beldanex.siref.v3.DisposeStateListener;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Keep-alive warm-up: the manager starts the engine process, hands it an offscreen surface once
 * the process is connected, tells its listener when the engine reports ready, and a finishing
 * pause sent through it marks the engine as no longer ready.
 */
@RunWith(RobolectricTestRunner.class)
public class PermanentEngineWarmUpTest {
    /**
     * The Messenger that came with the what 0 message, used to send engine events back to the
     * manager.
     */
    private Messenger replyTo;
    private final List<Integer> received = new ArrayList<>();

    /**
     * Drains the main looper and sleeps 20 ms per round for up to 200 rounds, about four seconds,
     * then asserts, so a condition that is never met fails instead of hanging.
     */
    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void warmsUpTheEngineAndUnloadsOnFinishingPause() throws Exception {
        Handler engine = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
                if (msg.what == 0) replyTo = msg.replyTo;
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeepAliveEngineService.class), new Messenger(engine).getBinder());
        List<Integer> readyStates = new ArrayList<>();
        DisposeStateListener listener = readyStates::add;
        PermanentEngineManager.INSTANCE.setStateListener(listener);

        PermanentEngineManager.INSTANCE.start(app, () -> null);
        // Connected process: handshake, then the offscreen warm-up surface (what 5).
        waitFor(() -> replyTo != null && received.contains(5));
        assertFalse(PermanentEngineManager.INSTANCE.isUnityReady());

        // Engine events are what 4 messages with type, method and data keys; the pause below uses
        // the same shape.
        Message ready = Message.obtain(null, 4);
        Bundle b = new Bundle();
        b.putString("type", "Engine");
        b.putString("method", "onUnityReady");
        b.putString("data", "");
        ready.setData(b);
        replyTo.send(ready);
        waitFor(() -> !readyStates.isEmpty());
        // The first state the listener receives must be 1.
        assertEquals(Integer.valueOf(1), readyStates.get(0));
        assertTrue(PermanentEngineManager.INSTANCE.isUnityReady());

        Message pause = Message.obtain(null, 4);
        Bundle p = new Bundle();
        p.putString("type", "LifeCycle");
        p.putString("method", "ON_PAUSE");
        p.putString("data", "finishing_keep_alive");
        pause.setData(p);
        // The flag is checked right after sendMessage without draining the looper, so the manager
        // must clear readiness synchronously inside that call.
        PermanentEngineManager.INSTANCE.sendMessage(pause);
        assertFalse(PermanentEngineManager.INSTANCE.isUnityReady());
    }
}
