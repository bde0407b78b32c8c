/*
 * Points every bind of the three engine service classes at one Messenger whose main-looper Handler
 * plays the engine process. That handler keeps the replyTo of the message with what 0 and copies
 * the data of each message with what 4 into toEngine. After the screen is opened through the
 * router, the test sends an engine-ready message back through replyTo. It then reads the last
 * bundle sent to the engine and expects the Init call, with the link's loadingSceneType as pid and
 * its scenarioId as bizId.
 */
package com.beldanex.fans.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.siref.internal.EngineAIDLService;
import com.beldanex.siref.internal.EngineAIDLService2;
import com.beldanex.siref.internal.EngineAIDLService3;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine screen opened from its link runs a v3 session; once the engine process (a fake
 * answering through the Messenger protocol) reports ready, the scene is started with Lua Init
 * carrying the link's scene type and scenario id.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineContainerSessionTest {
    /**
     * Each entry is copied with new Bundle, so the list does not share the message's own bundle.
     */
    private final List<Bundle> toEngine = new ArrayList<>();
    /**
     * This stays null until the session has sent its what-0 message; sending the ready message
     * before that would throw NullPointerException.
     */
    private Messenger replyTo;

    @Test
    public void engineReadyStartsTheLinksScene() throws Exception {
        Handler engine = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) replyTo = msg.replyTo;
                if (msg.what == 4) toEngine.add(new Bundle(msg.getData()));
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        // All three service classes get the same binder, so whichever one the session binds
        // reaches this one handler.
        for (Class<?> c : new Class<?>[]{EngineAIDLService.class, EngineAIDLService2.class, EngineAIDLService3.class}) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), new Messenger(engine).getBinder());
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouteManager.gotoPage(host, Uri.parse("beldanex://page/engine?scenarioId=space-7&loadingSceneType=SPACE"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        Robolectric.buildActivity(EngineContainerActivity.class, intent).setup();
        // Idling delivers the bind and the session's first messages, which sets replyTo.
        shadowOf(Looper.getMainLooper()).idle();

        Message ready = Message.obtain(null, 4);
        Bundle b = new Bundle();
        b.putString("type", "Engine");
        b.putString("method", "onUnityReady");
        b.putString("data", "");
        ready.setData(b);
        replyTo.send(ready);
        // Idling again lets the session handle the ready message and lets its Init message reach
        // the handler.
        shadowOf(Looper.getMainLooper()).idle();

        // The last bundle is taken, not the first, because other messages may have been sent
        // before Init.
        Bundle init = toEngine.get(toEngine.size() - 1);
        assertEquals("Init", init.getString("method"));
        JSONObject data = JSON.parseObject(init.getString("data"));
        // From the link: loadingSceneType=SPACE becomes pid "SPACE", and scenarioId=space-7
        // becomes bizId "space-7".
        assertEquals("SPACE", data.getString("pid"));
        assertEquals("space-7", data.getString("bizId"));
    }
}
