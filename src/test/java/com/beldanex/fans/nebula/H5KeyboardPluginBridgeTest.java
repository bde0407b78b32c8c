/*
 * Registers the keyboard plugin, creates a page, and dispatches keyboardBecomeVisible with a pixel
 * height. After the main looper runs, it expects the page's last evaluated JavaScript to be a
 * _fire of the same event, with the height converted to dp.
 */
package com.beldanex.fans.nebula;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.mpaas.nebula.adapter.api.MPNebula;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The container's keyboard event reaches the plugin the app registers, which fires it on the page
 * with the keyboard height in dp.
 */
@RunWith(RobolectricTestRunner.class)
public class H5KeyboardPluginBridgeTest {

    @Test
    public void keyboardShownIsFiredOnPageWithHeightInDp() {
        // The test registers the plugin itself before the page is created, so the new page has it.
        MPNebula.registerH5Plugin(H5KeyboardPlugin.class.getName(), null, "page", H5KeyboardPlugin.getActions());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/comment.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5Page page = H5ServiceUtils.getH5Service().createPage(activity, bundle);

        JSONObject keyboard = new JSONObject();
        keyboard.put("keyboardHeight", 600);
        ((H5PageImpl) page).dispatch("keyboardBecomeVisible", keyboard, null);
        // The plugin's JavaScript is evaluated only after the main looper runs the posted work.
        ShadowLooper.idleMainLooper();

        // Converts pixels to dp with rounding: 600 / density + 0.5, truncated to an int. At
        // density 2.0 this gives (int) 300.5, which is 300.
        int dp = (int) (600 / Resources.getSystem().getDisplayMetrics().density + 0.5f);
        String js = shadowOf((WebView) page.getContentView()).getLastEvaluatedJavascript();
        // The message is passed as the assertion text so that a failure shows the JavaScript that
        // was evaluated.
        assertTrue(js, js.contains("_fire(\"keyboardBecomeVisible\",") && js.contains("\"height\":" + dp));
    }
}
