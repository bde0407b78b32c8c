package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;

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
 * SH-28: a page's fansLog call with an event id is logged and answered "OK"; one without an event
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

        page.dispatch("fansLog", JSONObject.parseObject(
                "{\"eventId\":\"E1\",\"extendParams\":{\"count\":3}}"), answers::add);
        page.dispatch("fansLog", JSONObject.parseObject("{\"bizType\":\"b\"}"), answers::add);

        assertEquals(0, answers.get(0).getIntValue("error"));
        assertEquals("OK", answers.get(0).getString("errorMessage"));
        assertEquals(3, answers.get(1).getIntValue("error"));
    }
}
