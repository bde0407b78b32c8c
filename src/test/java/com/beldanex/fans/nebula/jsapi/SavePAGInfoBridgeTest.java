package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.biz.aigc.AIGCRepo;
import com.beldanex.fans.biz.aigc.meta.PagTemplate;
import com.beldanex.fans.remas.RemasTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SH-28 with BB04 (template parse, resource prepare, PAG file build): a page's savePAGInfo call
 * stores the page's PAG template; with the PAG renderer unavailable no animation can be read from
 * it, so the page gets an error, as it does for a call without pagInfo. A served template's files
 * are downloaded first (BB06's load); a failed download ends in an answer too.
 */
@RunWith(RobolectricTestRunner.class)
public class SavePAGInfoBridgeTest {

    private static H5PageImpl page() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/pag.html");
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        return (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
    }

    @Test
    public void templateIsStoredAndUnreadableAnimationAnsweredWithError() {
        H5PageImpl page = page();
        List<JSONObject> answers = new ArrayList<>();

        page.dispatch("savePAGInfo", JSONObject.parseObject(
                "{\"pagInfo\":{\"url\":\"/data/pag/t1.pag\"}}"), answers::add);
        page.dispatch("savePAGInfo", new JSONObject(), answers::add);

        assertEquals("/data/pag/t1.pag", AIGCRepo.INSTANCE.getPagTemplate().getUrl());
        assertEquals(3, answers.get(0).getIntValue("error"));
        assertEquals(3, answers.get(1).getIntValue("error"));
    }

    /** The call blocks its thread while files load, so it runs on its own and a hang fails here. */
    private static JSONObject save(H5PageImpl page, String url, String source) throws Exception {
        BlockingQueue<JSONObject> answers = new ArrayBlockingQueue<>(1);
        Thread caller = new Thread(() -> page.dispatch("savePAGInfo", JSONObject.parseObject("{\"pagInfo\":{\"url\":\""
                + url + "\",\"sourceList\":[{\"type\":\"image\",\"index\":0,\"url\":\"" + source + "\"}]}}"), answers::add));
        caller.setDaemon(true);
        caller.start();
        JSONObject answer = answers.poll(20, TimeUnit.SECONDS);
        assertTrue("no answer", answer != null);
        return answer;
    }

    @Test
    public void servedTemplateFilesAreDownloadedAndAFailedOneIsAnswered() throws Exception {
        H5PageImpl page = page();
        try (RemasTestServer server = new RemasTestServer(Map.of("/t.pag", "PAG", "/face.png", "PNG"), true)) {
            assertEquals(3, save(page, server.url("/t.pag"), server.url("/face.png")).getIntValue("error"));
            PagTemplate stored = AIGCRepo.INSTANCE.getPagTemplate();
            assertTrue(new File(stored.getUrl()).isFile());
            assertTrue(new File(stored.getSourceList().get(0).getUrl()).isFile());
            assertEquals(1, server.hits("/face.png"));

            assertEquals(3, save(page, server.url("/gone.pag"), server.url("/face.png")).getIntValue("error"));
        }
    }
}
