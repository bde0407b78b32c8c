/*
 * Exercises the openVideoPlayer JS call end to end, through a page that the H5 service creates for
 * a video URL. An empty parameter object must start no screen, while one carrying a vid must start
 * H5VideoPlayerActivity. Answers are appended in call order, so index 0 belongs to the empty call
 * and index 1 to the vid call.
 */
package com.beldanex.fans.biz.mediadetail.h5video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

/** A page's openVideoPlayer call goes through the H5 container to the player screen. */
@RunWith(RobolectricTestRunner.class)
public class H5VideoPlayerJsApiTest {

    @Test
    public void openVideoPlayerStartsThePlayerAndEmptyCallsAreRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/video.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);

        List<JSONObject> answers = new ArrayList<>();
        page.dispatch("openVideoPlayer", JSONObject.parseObject("{}"), answers::add);
        // Checked before the second dispatch. getNextStartedActivity removes each recorded start
        // as it returns it, so null here shows the empty call started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        page.dispatch("openVideoPlayer", JSONObject.parseObject("{\"vid\":\"XMTA1\"}"), answers::add);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent is only matched by class name; its extras are not inspected.
        assertEquals(H5VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The empty call is answered "invalid parameter"; the real one gets the player's containerId.
        assertEquals(2, answers.get(0).getIntValue("error"));
        assertEquals(0, answers.get(1).getIntValue("error"));
        // Only the presence of containerId is checked, not its value.
        assertNotNull(answers.get(1).getJSONObject("data").get("containerId"));
    }
}
