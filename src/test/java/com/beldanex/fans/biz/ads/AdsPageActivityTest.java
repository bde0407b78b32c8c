/*
 * Drives a cold start of HomeActivity with one ad cached on disk and a gateway answer that lists
 * it plus a new ad whose resource a local HTTP server serves. The test waits for the started
 * AdsPageActivity intent, builds that page from it, checks its action button and that skipping
 * finishes it and starts HomeActivity. Afterwards it waits for the list file to gain the new ad's
 * URL, then checks the three downloaded bytes and the two listed ads. setUp binds the application
 * context to BaseUtil and AppContextHolder, and each test gets its own gateway.
 */
package com.beldanex.fans.biz.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.uicontroller.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;

/**
 * A cold start shows the cached launch ad the gateway still lists; skipping it goes home.
 * Then the pull (tryPullData) reuses that answer: it fetches the new ad's resource and writes the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdsPageActivityTest {
    /**
     * Created fresh in setUp and closed in tearDown; its answers map is keyed by operation type.
     */
    private TestGateway gateway;

    @Before
    public void setUp() throws Exception {
        BaseUtil.setBaseContext(RuntimeEnvironment.getApplication());
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        gateway = new TestGateway();
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    @Test
    public void coldStartShowsTheConfirmedAdAndSkipGoesHome() throws Exception {
        // Ad 7 is cached with its resource already on disk, so it can be shown at once without a
        // download.
        AdsItem item = new AdsItem();
        item.setId("7");
        item.setResType("png");
        item.setResUrl("http://127.0.0.1:9/ad.png");
        item.setDuration(3);
        item.setBegin(System.currentTimeMillis() - 60_000);
        item.setEnd(System.currentTimeMillis() + 60_000);
        item.setMaxShowTimes(2);
        new AdsStore().persistAds(Collections.singletonList(item));
        File res = new AdsStore().resourceFile(item.getResUrl());
        res.getParentFile().mkdirs();
        Files.write(res.toPath(), new byte[]{1});
        // Port 0 lets the system pick a free port. The handler sends exactly three bytes at
        // /ad8.png, which is the file length checked at the end.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/ad8.png", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(new byte[]{1, 2, 3});
            }
        });
        images.start();
        String newUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/ad8.png";
        // The gateway lists ad 7 with duration 5 and an actionUrl, and a new ad 8 at the local
        // server; only ad 7 has its resource on disk yet.
        gateway.answers.put(RepositoryImpl.OPERATION_TYPE, "{\"resultCode\":\"10000\",\"adsList\":[{\"id\":\"7\","
                + "\"resUrl\":\"http://127.0.0.1:9/ad.png\",\"state\":\"Y\",\"duration\":5,\"actionUrl\":\"beldanex://page/home\"},"
                + "{\"id\":\"8\",\"resUrl\":\"" + newUrl + "\",\"state\":\"Y\"}]}");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent shown = null;
        // Up to 100 rounds of 20 ms, idling the main looper each time, until HomeActivity has
        // started another activity.
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(shown);
        assertEquals(AdsPageActivity.class.getName(), shown.getComponent().getClassName());
        AdsItem ad = (AdsItem) shown.getSerializableExtra("adsItem");
        // The ad in the intent carries the gateway's duration 5, not the cached 3, so the shown ad
        // reflects the gateway's answer.
        assertEquals(Integer.valueOf(5), ad.getDuration());

        AdsPageActivity page = Robolectric.buildActivity(AdsPageActivity.class, shown).setup().get();
        Button action = page.findViewById(R.id.btn_label);
        // The button is expected to show this label text for an ad that has an actionUrl.
        assertEquals("点击了解活动详情", action.getText().toString());
        page.findViewById(R.id.ll_skip).performClick();
        assertTrue(page.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        File list = new File(RuntimeEnvironment.getApplication().getFilesDir(), "advertisement/launchPage.json");
        // The list file already exists from persistAds, so it can be read at once; the loop waits
        // up to 250 rounds of 20 ms, about 5 s, for the pull to rewrite it with ad 8's URL.
        for (int i = 0; i < 250 && !new String(Files.readAllBytes(list.toPath())).contains(newUrl); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server is stopped only after the wait, so the download of ad8.png can finish first.
        images.stop(0);
        // Three bytes match the handler's response, and the rewritten list holds both ads, 7 and
        // 8.
        assertEquals(3, new AdsStore().resourceFile(newUrl).length());
        assertEquals(2, new AdsStore().loadAds(list.getPath()).size());
    }
}
