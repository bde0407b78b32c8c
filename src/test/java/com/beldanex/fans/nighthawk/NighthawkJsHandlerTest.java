package com.beldanex.fans.nighthawk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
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
 * A page opened in sync mode asks getPrefetchData through the container; the handler
 * the start registers answers with the Nighthawk engine's prefetch, which runs the operation type
 * through the app's RPC (a gateway on this machine). A call without operationType is refused, and
 * with online mode off a page not in sync mode is left to other plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class NighthawkJsHandlerTest {

    private static H5PageImpl newPage(String url) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", url);
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        return (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
    }

    private static JSONObject call(H5PageImpl page, String action, String params) {
        List<JSONObject> answers = new ArrayList<>();
        page.dispatch(action, JSONObject.parseObject(params), answers::add);
        return answers.get(0);
    }

    @Test
    public void prefetchDataComesFromTheOperationsRpc() throws Exception {
        TestGateway gateway = new TestGateway();
        try {
            gateway.answers.put("feeds.query", "{\"items\":[1]}");
            H5PageImpl page = newPage("https://h5.example/discover/index.html?caprMode=sync");

            assertEquals("[1]", call(page, "getPrefetchData", "{\"operationType\":\"feeds.query\"}").getJSONObject("data").getString("items"));
            assertEquals(1, call(page, "getPrefetchData", "{}").getIntValue("error"));
            // Online mode is off: a page not in sync mode is not served by Nighthawk.
            assertEquals("no plugin for getPrefetchData", call(newPage("https://h5.example/discover/index.html"),
                    "getPrefetchData", "{\"operationType\":\"feeds.query\"}").getString("errorMessage"));
        } finally {
            gateway.close();
        }
    }
}
