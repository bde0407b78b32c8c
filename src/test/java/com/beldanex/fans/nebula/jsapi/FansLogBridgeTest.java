/*
 * Checks fansLog in two ways. The first test dispatches into a fresh page and reads the answers at
 * once. The second swaps in a ConfigService whose real_time_log_config answers a single "*" entry,
 * and a TestGateway that gives a canned reply and records each request body by operation. It then
 * waits for the posted body and inspects its first log item. The original ConfigService is
 * registered again and the gateway closed in finally, since both outlive the test.
 */
package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.framework.service.network.TestGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's fansLog call with an event id is logged and answered "OK"; one without an event
 * id is answered with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class FansLogBridgeTest {

    @Test
    public void eventIsLoggedAndMissingIdRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/event.html");
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        List<JSONObject> answers = new ArrayList<>();

        // extendParams goes along with eventId; the answer is error 0 with the message OK.
        page.dispatch("fansLog", JSONObject.parseObject(
                "{\"eventId\":\"E1\",\"extendParams\":{\"count\":3}}"), answers::add);
        // bizType alone, with no eventId, is answered with error 3.
        page.dispatch("fansLog", JSONObject.parseObject("{\"bizType\":\"b\"}"), answers::add);

        assertEquals(0, answers.get(0).getIntValue("error"));
        assertEquals("OK", answers.get(0).getString("errorMessage"));
        assertEquals(3, answers.get(1).getIntValue("error"));
    }

    /** A realTimeEnabled event whose bizCode the gray-scale config lets through is posted to the log facade at once. */
    @Test
    public void realTimeEventIsPostedToTheLogFacade() throws Exception {
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        ConfigService original = context.findServiceByInterface(ConfigService.class.getName());
        context.registerService(ConfigService.class.getName(), new ConfigService() {
            @Override
            public String getConfig(String key) {
                // Only the real-time log key gets a value; every other config lookup gets null.
                return "real_time_log_config".equals(key) ? "{\"*\":100}" : null;
            }
        });
        // The gateway is given a success body for the log operation so the post completes, and its
        // bodies map records what the app sent.
        TestGateway gateway = new TestGateway();
        String op = "com.pelrilia.antchain.mycontentcenter.common.service.mpaas.log.logToServer";
        gateway.answers.put(op, "{\"bizStatusCode\":10000}");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://app.example/www/event.html");
            H5Bundle h5Bundle = new H5Bundle();
            h5Bundle.setParams(bundle);
            H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
            List<JSONObject> answers = new ArrayList<>();
            page.dispatch("fansLog", JSONObject.parseObject(
                    "{\"eventId\":\"tap\",\"bizType\":\"ugc\",\"realTimeEnabled\":true}"), answers::add);
            // Polls up to 200 times at 25 ms, about five seconds, idling the main looper on each
            // round, until the gateway holds a body for the operation.
            for (int i = 0; i < 200 && !gateway.bodies.containsKey(op); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The body is a JSON array whose first element holds logList. The item's content field
            // is itself a JSON string, so it is parsed again to read event_id.
            JSONObject item = JSONArray.parseArray(gateway.bodies.get(op)).getJSONObject(0)
                    .getJSONArray("logList").getJSONObject(0);
            assertEquals(0, answers.get(0).getIntValue("error"));
            // The page's bizType arrives in the item as bizCode.
            assertEquals("ugc", item.getString("bizCode"));
            assertEquals("tap", JSONObject.parseObject(item.getString("content")).getString("event_id"));
        } finally {
            gateway.close();
            context.registerService(ConfigService.class.getName(), original);
        }
    }
}
