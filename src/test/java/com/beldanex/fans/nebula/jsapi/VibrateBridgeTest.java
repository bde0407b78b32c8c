/*
 * Checks the vibrateUtils bridge on a container page built for a URL under Robolectric, with the
 * vibrate permission granted first. Two calls are dispatched, and after each one the test reads
 * the answers list and the default vibrator's shadow. The answers list collects every callback the
 * bridge makes, so the first call must add nothing and the second must add a single refusal. The
 * shadow holds only the length of the latest vibration, so each check reads the value left by the
 * call just before it.
 */
package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.VibratorManager;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's vibrateUtils call, once the vibrate permission stands, vibrates for the named
 * duration without an answer; an unknown duration is refused but still vibrates briefly.
 */
@RunWith(RobolectricTestRunner.class)
public class VibrateBridgeTest {

    @Test
    public void namedDurationVibratesAndUnknownOneIsRefused() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The permission is granted on the application before the page is created, so both
        // dispatches run with it already in place.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/game.html");
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        // The vibrator is reached through VibratorManager, a service that exists from API 31, so
        // this test only works when Robolectric runs at that level or above.
        ShadowVibrator vibrator = shadowOf(((VibratorManager) activity
                .getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator());
        List<JSONObject> answers = new ArrayList<>();

        page.dispatch("vibrateUtils", JSONObject.parseObject("{\"duration\":\"long\"}"), answers::add);
        // A named duration is never answered; any callback would have landed in this list.
        assertTrue(answers.isEmpty());
        assertEquals(400L, vibrator.getMilliseconds());

        page.dispatch("vibrateUtils", JSONObject.parseObject("{\"duration\":\"medium\"}"), answers::add);
        // Index 0 is this call's answer, because the first call added nothing to the list.
        assertEquals(2, answers.get(0).getIntValue("error"));
        assertEquals(40L, vibrator.getMilliseconds());
    }
}
