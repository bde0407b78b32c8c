/*
 * Asks a fresh page for isArSupported before and after faking the device's AR-related hardware,
 * checking that the answer comes back as a string. The second answer is compared with the SDK's
 * own check run on the same activity, so the test holds whatever that check decides.
 */
package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.netease.insightar.NEArInsight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's isArSupported call reaches the AR handler through the JsapiPlugin registered at
 * start; the answer is the SDK's support check sent as the string "true"/"false" (the check
 * itself is covered in NEArInsightTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ArSupportBridgeTest {

    /**
     * Builds a new page on each call, so the answer reflects the features set on the activity at
     * that moment.
     */
    private static String ask(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/ar.html");
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        List<JSONObject> answers = new ArrayList<>();
        page.dispatch("isArSupported", new JSONObject(), answers::add);
        // The answer is read at index 0 right after dispatch, so this handler answers
        // synchronously.
        assertEquals(0, answers.get(0).getIntValue("error"));
        return answers.get(0).getString("data");
    }

    @Test
    public void pageGetsTheDeviceAnswerAsAString() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The default test device lacks the features the check needs, so the first answer is
        // "false".
        assertEquals("false", ask(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits, so 0x30000 reads as GL ES
        // 3.0.
        gl.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // String.valueOf turns the SDK's boolean into "true" or "false", the form the page
        // receives.
        assertEquals(String.valueOf(NEArInsight.isArSupport(activity)), ask(activity));
    }
}
