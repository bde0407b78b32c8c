package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.biz.aigc.AIGCRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * SH-28 with BB04 (template parse, resource prepare, PAG file build): a page's savePAGInfo call
 * stores the page's PAG template; with the PAG renderer unavailable no animation can be read from
 * it, so the page gets an error, as it does for a call without pagInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class SavePAGInfoBridgeTest {

    @Test
    public void templateIsStoredAndUnreadableAnimationAnsweredWithError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/pag.html");
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        List<JSONObject> answers = new ArrayList<>();

        page.dispatch("savePAGInfo", JSONObject.parseObject(
                "{\"pagInfo\":{\"url\":\"/data/pag/t1.pag\"}}"), answers::add);
        page.dispatch("savePAGInfo", new JSONObject(), answers::add);

        assertEquals("/data/pag/t1.pag", AIGCRepo.INSTANCE.getPagTemplate().getUrl());
        assertEquals(3, answers.get(0).getIntValue("error"));
        assertEquals(3, answers.get(1).getIntValue("error"));
    }
}
