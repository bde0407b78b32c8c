/*
 * Registers the RTS extension with the container, opens a page on a real activity and dispatches
 * RtsConnect. It then polls until the script last evaluated in the page's WebView contains state
 * 3, and checks that script and the connect answer. Next it dispatches RtsState and waits for a
 * second answer reporting offline. The main looper is idled inside the poll so that posted script
 * evaluation runs, and the sleeps give background connection work time.
 */
package com.alipay.mobile.streamingrpc.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.streamingrpc.rts.jsapi.RtsBridgeExtension;
import com.mpaas.nebula.adapter.api.MPNebula;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A page's RtsConnect reaches RtsBridgeExtension (registered by FansApplication.initFansNebula)
 * and the RTS service; the long link cannot be opened, so after its retries the page hears the
 * session go offline as an "RtsEvent", and RtsState then reports it offline.
 */
@RunWith(RobolectricTestRunner.class)
public class RtsBridgeExtensionTest {

    @Test
    public void connectFromPageEndsOfflineWhenLongLinkIsUnavailable() throws Exception {
        // Registering with page scope makes the extension available to pages created afterwards,
        // so this must come before createPage.
        MPNebula.registerH5Plugin(RtsBridgeExtension.class.getName(), null, "page", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/live.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
        WebView webView = (WebView) page.getContentView();

        // Answers may arrive from other threads, hence a copy-on-write list.
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        page.dispatch("RtsConnect", JSONObject.parseObject(
                "{\"rtsType\":\"bridgeLive\",\"user\":{\"principalId\":\"u1\"}}"), answers::add);
        // Marker for the offline event in the script sent to the page. Only the last evaluated
        // script is checked, so a later script would hide the marker.
        String offline = "\"data\":{\"state\":3,";
        // Up to 1000 rounds of about 20 ms each, idling the main looper before every check.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.contains(offline)) {
                break;
            }
            Thread.sleep(20);
        }
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("_fire(\"RtsEvent\",") && js.contains(offline)
                && js.contains("\"callbackType\":\"onStateChanged\""));
        // The first answer is the connect result with ret 0, so the connect request itself is
        // accepted before the link fails.
        assertEquals("connectResult", answers.get(0).getString("callbackType"));
        assertEquals(0, answers.get(0).getJSONObject("data").getIntValue("ret"));

        page.dispatch("RtsState", JSONObject.parseObject("{\"type\":\"bridgeLive\"}"), answers::add);
        // No looper idle happens here; the loop just waits up to about 2 s for the second answer
        // to arrive.
        for (int i = 0; i < 100 && answers.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(RtsStateType.SessionStateOffline.value(),
                answers.get(1).getJSONObject("data").getIntValue("ret"));
    }
}
