package com.beldanex.fans.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldanex.siref.Module;
import com.beldanex.siref.internal.EngineAIDLService;
import com.beldanex.siref.internal.EngineAIDLService2;
import com.beldanex.siref.internal.EngineAIDLService3;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import kotlin.Pair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One engine scene as a screen runs it: UxrUnityPlayerController's session binds the engine
 * service (here a fake engine process answering through the Messenger protocol), sends Lua Init
 * once the engine is ready, runs engine commands registered by the app, hands script calls to the
 * screen's modules and reports the scene's load states.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSessionTest {
    private final List<Bundle> toEngine = new ArrayList<>();
    private Messenger replyTo;
    private final List<UxrControllerState> states = new ArrayList<>();
    private final List<String> moduleCalls = new ArrayList<>();

    @Before
    public void bindFakeEngine() {
        Handler engine = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) replyTo = msg.replyTo;
                if (msg.what == 4) toEngine.add(new Bundle(msg.getData()));
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{EngineAIDLService.class, EngineAIDLService2.class, EngineAIDLService3.class}) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), new Messenger(engine).getBinder());
        }
    }

    private void fromEngine(String type, String method, String data) throws Exception {
        Message msg = Message.obtain(null, 4);
        Bundle b = new Bundle();
        b.putString("type", type);
        b.putString("method", method);
        b.putString("data", data);
        msg.setData(b);
        replyTo.send(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject lastReply() {
        Bundle last = toEngine.get(toEngine.size() - 1);
        assertEquals("OnNativeMessage", last.getString("method"));
        return JSON.parseObject(last.getString("data"));
    }

    @Test
    public void sceneRunsCommandsAndScriptModules() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UxrUnityPlayerController controller = new UxrUnityPlayerController(activity, "space-1", "gallery-9");
        Module ui = invocation -> {
            moduleCalls.add(invocation.getMethod());
            invocation.sendResult(new JSONObject().fluentPut("ok", true));
        };
        controller.setExtraPairs(Collections.singletonList(new Pair<>("UI", ui)));
        controller.setStateListener(s -> { states.add(s); return kotlin.Unit.INSTANCE; });
        controller.launchIn(new FrameLayout(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(UxrControllerState.Load), states);

        // Engine ready: the scene's process is started with Lua Init.
        fromEngine("Engine", "onUnityReady", "");
        Bundle init = toEngine.get(toEngine.size() - 1);
        assertEquals("Init", init.getString("method"));
        JSONObject initData = JSON.parseObject(init.getString("data"));
        assertEquals("space-1", initData.getString("pid"));
        assertEquals("gallery-9", initData.getString("bizId"));

        // An engine command registered by the app runs and answers under the callback id.
        JSONObject toast = new JSONObject().fluentPut("action", "showToast").fluentPut("callback", "cb1")
                .fluentPut("data", "{\"type\":\"textonly\",\"text\":\"saved\"}");
        fromEngine("Broker", "call", toast.toJSONString());
        JSONObject reply = lastReply();
        assertEquals("cb1", reply.getString("method"));
        assertEquals(0, JSON.parseObject(reply.getString("data")).getIntValue("code"));

        // An action nobody registered is answered as not implemented.
        fromEngine("Broker", "call", "{\"action\":\"noSuchAction\",\"callback\":\"cb2\"}");
        assertEquals(1, JSON.parseObject(lastReply().getString("data")).getIntValue("code"));

        // A script call of a module's type reaches the screen's module; its reply is On<method>.
        fromEngine("UI", "Share", "{}");
        assertEquals(Collections.singletonList("Share"), moduleCalls);
        assertEquals("OnShare", lastReply().getString("method"));

        // The scene's ready message completes the load.
        fromEngine("SceneManager", "onReady", "");
        assertEquals(UxrControllerState.Completed, states.get(states.size() - 1));
    }
}
