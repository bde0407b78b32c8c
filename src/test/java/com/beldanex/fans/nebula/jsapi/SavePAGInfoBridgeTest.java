package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.biz.aigc.AIGCRepo;
import com.beldanex.fans.biz.aigc.meta.PagTemplate;
import com.beldanex.fans.remas.RemasTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Template parse, resource prepare, PAG file build: a page's savePAGInfo call
 * stores the page's PAG template; with the PAG renderer unavailable no animation can be read from
 * it, so the page gets an error, as it does for a call without pagInfo. A served template's files
 * are downloaded first; a failed download ends in an answer too.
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

    /** A page the launcher's link opens, as a user reaches it. */
    private static H5PageImpl launcherPage() {
        H5Utils.setContext(RuntimeEnvironment.getApplication()); // the container's context outlives earlier tests
        return (H5PageImpl) LauncherLink.open("beldanex://web?url=" + Uri.encode("https://m.beldanex.com/pag"), H5Activity.class)
                .getH5Page();
    }

    /** Runs the main looper until the page is answered. */
    private static JSONObject answer(List<JSONObject> answers) throws InterruptedException {
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", !answers.isEmpty());
        return answers.get(0);
    }

    /**
     * The cover (over http, which the download session's client takes) is downloaded
     * through the main thread, so the call's work runs off it: another page call answers meanwhile,
     * then the template is stored and the call answered. A watchdog interrupts a main thread held by
     * the call.
     */
    @Test
    public void uncachedCoverLeavesTheMainThreadFreeAndIsAnswered() throws Exception {
        H5PageImpl page = launcherPage();
        try (RemasTestServer server = new RemasTestServer(Map.of("/t.pag", "PAG"), true);
             RemasTestServer covers = new RemasTestServer(Map.of("/cover.png", "PNG"), false)) {
            List<JSONObject> saved = new CopyOnWriteArrayList<>();
            List<JSONObject> logged = new ArrayList<>();
            Thread main = Thread.currentThread();
            Thread watchdog = new Thread(() -> {
                try {
                    Thread.sleep(20_000);
                    main.interrupt();
                } catch (InterruptedException ignored) {
                }
            });
            watchdog.setDaemon(true);
            watchdog.start();
            page.dispatch("savePAGInfo", JSONObject.parseObject("{\"pagInfo\":{\"url\":\"" + server.url("/t.pag")
                    + "\",\"coverUrl\":\"" + covers.url("/cover.png") + "\"}}"), saved::add);
            watchdog.interrupt();
            page.dispatch("fansLog", JSONObject.parseObject("{\"eventId\":\"E1\"}"), logged::add);

            assertTrue("the main thread waited for savePAGInfo", saved.isEmpty());
            assertEquals(0, logged.get(0).getIntValue("error"));
            assertEquals(3, answer(saved).getIntValue("error"));
            assertEquals(1, covers.hits("/cover.png"));
            assertTrue(new File(AIGCRepo.INSTANCE.getPagTemplate().getUrl()).isFile());
        }
        List<JSONObject> unknown = new CopyOnWriteArrayList<>();
        page.dispatch("savePAGInfo", new JSONObject(), unknown::add);
        assertEquals(3, answer(unknown).getIntValue("error"));
    }

    private static JSONObject save(H5PageImpl page, String url, String source) throws Exception {
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        page.dispatch("savePAGInfo", JSONObject.parseObject("{\"pagInfo\":{\"url\":\""
                + url + "\",\"sourceList\":[{\"type\":\"image\",\"index\":0,\"url\":\"" + source + "\"}]}}"), answers::add);
        return answer(answers);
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
