/*
 * Drives the Gaia audio JS APIs in two ways: through a page's dispatch, and directly through
 * JsApiDispatcher. Media host actions are stubbed through ActionRegistry.play and pause; the stubs
 * record each call and complete with success. The call helper dispatches an action on a page and
 * returns the first answer that arrives synchronously. The first test follows one player from
 * invalid to playing to paused. The second test checks that playback with aliveType "2" and no
 * appId is refused.
 */
package com.beldanex.fans.nebula;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.gaia.jsapi.base.JsApiDispatcher;
import com.beldanex.gaia.platform.media.ActionRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jsapi.JsApiResult;
import kotlin.Unit;

/**
 * The Gaia JS APIs, registered at start by GaiaJsApiPlugin.refreshActions
 * (FansApplication.initFansNebula), answer a page through the container: an audio player's state follows play (through the media host) and pauseAll.
 */
@RunWith(RobolectricTestRunner.class)
public class GaiaJsApiPluginBridgeTest {

    /**
     * Each page gets its own activity; player state lives outside the page, because a state set
     * through JsApiDispatcher is later read through a page.
     */
    private static H5PageImpl newPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/audio.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        return (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
    }

    /**
     * Assumes dispatch answers before it returns; if it answers later or never, answers.get(0)
     * throws IndexOutOfBoundsException.
     */
    private static JSONObject call(H5PageImpl page, String action, String params) {
        List<JSONObject> answers = new ArrayList<>();
        page.dispatch(action, JSONObject.parseObject(params), answers::add);
        return answers.get(0);
    }

    @Test
    public void audioStateFollowsPlayAndPauseAll() {
        List<String> hostCalls = new ArrayList<>();
        // The stub records the id, the link and the loop flag it received, then completes at once
        // with success.
        ActionRegistry.INSTANCE.play((id, url, config, completion) -> {
            hostCalls.add("play " + id + " " + url + " loop=" + config.getLoop());
            completion.invoke(JsApiResult.success());
            return Unit.INSTANCE;
        });
        ActionRegistry.INSTANCE.pause((id, completion) -> {
            hostCalls.add("pause " + id);
            completion.invoke(JsApiResult.success());
            return Unit.INSTANCE;
        });
        H5PageImpl page = newPage();

        // Before any play, an unknown player id reports the state "invalid" inside the data
        // string.
        assertEquals("{\"state\":\"invalid\"}", call(page, "getAudioState", "{\"audioPlayerID\":\"bgm\"}").getString("data"));

        List<JsApiResult> played = new ArrayList<>();
        // The null third argument is passed as is, with no page context, and the result arrives
        // through the Kotlin callback.
        JsApiDispatcher.dispatch("playMultiAudio", JSONObject.parseObject(
                "{\"audioPlayerID\":\"bgm\",\"url\":\"https://cdn.example/a.mp3\",\"aliveType\":\"0\",\"loop\":true}"),
            null, result -> {
                played.add(result);
                return Unit.INSTANCE;
            });
        // Code 0 is the success code that the stubbed host completion produced.
        assertEquals(0, played.get(0).getCode());
        assertEquals("{\"state\":\"playing\"}", call(page, "getAudioState", "{\"audioPlayerID\":\"bgm\"}").getString("data"));

        // pauseAll calls the host's pause for the one playing player, which shows up as "pause
        // bgm" in hostCalls.
        assertEquals(0, call(page, "pauseAllMultiAudio", "{}").getIntValue("error"));
        assertEquals("{\"state\":\"paused\"}", call(page, "getAudioState", "{\"audioPlayerID\":\"bgm\"}").getString("data"));
        // aliveType "0" lives with the app and never loops
        assertEquals("[play bgm https://cdn.example/a.mp3 loop=false, pause bgm]", hostCalls.toString());
    }

    @Test
    public void playWithoutAppIdForMiniAppIsInvalid() {
        List<JsApiResult> answers = new ArrayList<>();
        JsApiDispatcher.dispatch("playMultiAudio", JSONObject.parseObject(
                "{\"audioPlayerID\":\"x\",\"url\":\"https://cdn.example/b.mp3\",\"aliveType\":\"2\"}"),
            null, result -> {
                answers.add(result);
                return Unit.INSTANCE;
            });
        // aliveType "2" without an appId returns code 2.
        assertEquals(2, answers.get(0).getCode());
        // getAudioState with no audioPlayerID also returns error 2, on a fresh page.
        assertEquals(2, call(newPage(), "getAudioState", "{}").getIntValue("error"));
    }
}
