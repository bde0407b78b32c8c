/*
 * Builds a bare activity and a container page for an upload URL through the H5 service, dispatches
 * checkStorageStatus with the given params, and returns the first answer collected. The answer is
 * read right after dispatch with no looper idling, so these tests expect the handler to answer
 * synchronously.
 */
package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's checkStorageStatus call reaches the handler through the JsapiPlugin that the app
 * registers at start; a scene with no configured limit is enabled, and a call without scenes is
 * answered with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckStorageStatusBridgeTest {

    /**
     * Each call builds its own activity and page, so the two tests share no page state.
     */
    private static JSONObject call(String params) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/upload.html");
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        List<JSONObject> answers = new ArrayList<>();
        page.dispatch("checkStorageStatus", JSONObject.parseObject(params), answers::add);
        return answers.get(0);
    }

    @Test
    public void sceneWithoutLimitIsEnabled() {
        // The video scene has no configured limit, so it is answered with enable true, and
        // freeStorage is reported alongside it.
        JSONObject answer = call("{\"scenes\":[\"video\"]}");
        assertEquals(0, answer.getIntValue("error"));
        JSONObject data = answer.getJSONObject("data");
        assertTrue(data.containsKey("freeStorage"));
        assertTrue(data.getJSONObject("video").getBooleanValue("enable"));
    }

    @Test
    public void callWithoutScenesIsAnError() {
        // Empty params carry no scenes and are answered with error 3.
        assertEquals(3, call("{}").getIntValue("error"));
    }
}
