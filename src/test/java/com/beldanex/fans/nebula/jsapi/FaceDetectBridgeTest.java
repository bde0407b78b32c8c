/*
 * Builds one container page and dispatches faceDetect twice into the same answers list, then
 * checks the answers by position right after dispatch, with no looper idling.
 */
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
 * A page's faceDetect call is refused for a plain-http image and for a call without a url,
 * before any image is fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectBridgeTest {

    @Test
    public void plainHttpAndMissingUrlAreRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/avatar.html");
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        List<JSONObject> answers = new ArrayList<>();

        // The image url uses plain http, so the first answer is error 3.
        page.dispatch("faceDetect", JSONObject.parseObject("{\"url\":\"http://img.example/a.jpg\"}"), answers::add);
        // Empty params have no url at all, and the second answer is error 3 as well.
        page.dispatch("faceDetect", new JSONObject(), answers::add);

        // Exactly two answers, read without waiting, show that each call answered once and did so
        // before any image fetch could finish.
        assertEquals(2, answers.size());
        assertEquals(3, answers.get(0).getIntValue("error"));
        assertEquals(3, answers.get(1).getIntValue("error"));
    }
}
