/*
 * Sends three pushWindow messages through the page's JavaScript bridge, two with identical params
 * and one different, and counts the screens started. It registers the push-window plugin first,
 * builds a page on a plain activity, reaches the bridge's postMessage by reflection, and runs the
 * main looper before draining started intents.
 */
package com.beldanex.fans.nebula;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.mpaas.nebula.adapter.api.MPNebula;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A double tap that sends pushWindow twice with the same params opens one page: the plugin the app
 * registers drops the repeat within 600 ms; a pushWindow with other params still opens.
 */
@RunWith(RobolectricTestRunner.class)
public class H5PushWindowPluginBridgeTest {

    @Test
    public void repeatedPushWindowWithSameParamsOpensOnePage() throws Exception {
        // Registration must come before createPage so the new page's plugin set includes
        // pushWindow.
        MPNebula.registerH5Plugin(H5PushWindowPlugin.class.getName(), null, "page", H5PushWindowPlugin.getActions());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/home.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5Page page = H5ServiceUtils.getH5Service().createPage(activity, bundle);
        Object bridge = shadowOf((WebView) page.getContentView()).getJavascriptInterface("__nebulaBridge");
        // setAccessible lets invoke reach postMessage even when the bridge's class is not public.
        Method post = bridge.getClass().getMethod("postMessage", String.class, String.class, String.class);
        post.setAccessible(true);

        post.invoke(bridge, "pushWindow", "{\"url\":\"detail.html?id=1\"}", "cb1");
        post.invoke(bridge, "pushWindow", "{\"url\":\"detail.html?id=1\"}", "cb2");
        post.invoke(bridge, "pushWindow", "{\"url\":\"detail.html?id=2\"}", "cb3");
        // The page starts run on the main looper, so it is drained before the started intents are
        // read.
        ShadowLooper.idleMainLooper();

        List<String> opened = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent, so the loop empties the queue and
        // ends on null.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            opened.add(intent.getStringExtra("url"));
        }
        // Sorting makes the check independent of the order in which the pages were started.
        Collections.sort(opened);
        assertEquals(Arrays.asList("https://app.example/www/detail.html?id=1",
            "https://app.example/www/detail.html?id=2"), opened);
    }
}
