/*
 * Registers the app's engine commands in the shared action registry, then calls the "startGame"
 * handler directly with an empty request and records each code its callback receives. A success is
 * recorded as 0, so the list holds exactly what the handler answered.
 */
package com.beldanex.fans.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;
import com.beldanex.siref.v3.ActionCallback;
import com.beldanex.siref.v3.ActionRegistry;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's "startGame" command, as the app registers it, refuses a request without a game id (code 2). */
@RunWith(RobolectricTestRunner.class)
public class EngineCommandsTest {

    @Test
    public void startGameWithoutGameIdFailsWithCode2() {
        EngineCommands.INSTANCE.register();
        // The lookup of "gltfResourceLoaded" confirms that register filled the registry before the
        // test relies on finding "startGame".
        assertNotNull(ActionRegistry.INSTANCE.find("gltfResourceLoaded"));
        List<Integer> codes = new ArrayList<>();
        ActionRegistry.INSTANCE.find("startGame").handle("startGame", new JSONObject(), new ActionCallback() {
            @Override public void onSuccess(JSONObject data) { codes.add(0); }
            @Override public void onError(int code, String message) { codes.add(code); }
            @Override public void onFailure(JSONObject data, int code, String message) { codes.add(code); }
        });
        // Comparing with a one-element list also fails if the callback was called twice or never.
        assertEquals(List.of(2), codes);
    }
}
