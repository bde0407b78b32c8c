/*
 * A page's fetchAIGCResource query is answered from the finished template held by the shared
 * AIGCRepo singleton. The test dispatches a query before anything is stored and again after
 * storing a template with status success, then checks that the repository's current template is
 * the stored one.
 */
package com.beldanex.fans.biz.aigc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A page asks the AIGC service (fetchAIGCResource, type query) how its generation stands;
 * a finished result stored on disk is answered as success and becomes the current template.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchAIGCResourceQueryTest {

    @Test
    public void queryAnswersNoneThenTheStoredResult() {
        // The application is set on BaseUtil before anything stores a template.
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/aigc.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
        List<JSONObject> answers = new ArrayList<>();

        // Nothing is stored yet, so this first answer is expected to report status none with
        // progress 0.
        page.dispatch("fetchAIGCResource", JSONObject.parseObject("{\"type\":\"query\"}"), answers::add);

        AIGCPagTemplate done = new AIGCPagTemplate();
        done.setStatus("success");
        done.setAigcInitId("init-1");
        done.setContentId("content-1");
        // Stores a finished template in the shared repository; the second query reads it and
        // reports success at progress 100.
        AIGCRepo.INSTANCE.storePag(done, false, true);
        page.dispatch("fetchAIGCResource", JSONObject.parseObject("{\"type\":\"query\"}"), answers::add);

        assertEquals("none", answers.get(0).getJSONObject("data").getString("status"));
        assertEquals(0, answers.get(0).getJSONObject("data").getIntValue("progress"));
        assertEquals("success", answers.get(1).getJSONObject("data").getString("status"));
        assertEquals(100, answers.get(1).getJSONObject("data").getIntValue("progress"));
        assertEquals("content-1", AIGCRepo.INSTANCE.getAigcPagTemplate().getContentId());
    }
}
