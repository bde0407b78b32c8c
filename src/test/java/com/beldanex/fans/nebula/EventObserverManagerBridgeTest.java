package com.beldanex.fans.nebula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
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
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A page's JS call goes through the H5 container to the plugin the app registered for its action
 * (as FansApplication.initFansNebula registers EventObserverManager), and the answer comes back to
 * the page's JS.
 */
@RunWith(RobolectricTestRunner.class)
public class EventObserverManagerBridgeTest {

    @Test
    public void pageCallReachesRegisteredPluginAndAnswerReturnsToPage() throws Exception {
        MPNebula.registerH5Plugin(EventObserverManager.class.getName(), null, "page", EventObserverManager.getActions());
        AtomicInteger runs = new AtomicInteger();
        EventObserverManager.addObserver("/www/index.html", runs::incrementAndGet);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/home.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5Page page = H5ServiceUtils.getH5Service().createPage(activity, bundle);
        WebView webView = (WebView) page.getContentView();

        // What window.AlipayJSBridge.call("h5PageStarted", {url}, callback) posts from the page.
        Object bridge = shadowOf(webView).getJavascriptInterface("__nebulaBridge");
        assertNotNull(bridge);
        Method post = bridge.getClass().getMethod("postMessage", String.class, String.class, String.class);
        post.setAccessible(true);
        JSONObject param = new JSONObject();
        param.put("url", "https://other.example/www/index.html?x=1");
        post.invoke(bridge, "h5PageStarted", param.toJSONString(), "cb1");
        ShadowLooper.idleMainLooper();

        assertEquals(1, runs.get());
        // EventObserverManager passes the event on, so no plugin takes it and the page hears error 1.
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("_invokeJS(\"cb1\",") && js.contains("\"error\":1"));
        EventObserverManager.removeObserver("/www/index.html");
    }
}
