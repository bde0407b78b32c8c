/*
 * Exercises launch-ad selection over the ad list and resource files kept under the app's files
 * directory. setUp binds the application context to AppContextHolder and points listFile at
 * advertisement/launchPage.json. cachedAd writes one live ad and its resource file through
 * AdsStore, which later calls read back. With no list the manager answers null; two tracked
 * showings use up the ad's limit; an ad cached without a duration is still delivered, with the
 * gateway's listing, through the asynchronous callback.
 */
package com.beldanex.fans.biz.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.framework.service.network.TestGateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The launch-ad check over the ads cached on the device. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * The file AdsStore reads and writes its cached list from; tests delete it or read its raw
     * JSON to see what was persisted.
     */
    private File listFile;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.init(context);
        listFile = new File(context.getFilesDir(), "advertisement/launchPage.json");
    }

    /**
     * Persists one ad live from one minute ago to one minute ahead with at most two showings, then
     * writes a one-byte file where AdsStore expects its resource, so both the display check and
     * the completeness check pass.
     */
    private AdsItem cachedAd() throws Exception {
        AdsItem item = new AdsItem();
        item.setId("7");
        // Nothing is fetched from this address here; the resource file is written to disk below
        // under the path derived from it.
        item.setResUrl("http://127.0.0.1:9/ad.png");
        item.setDuration(3);
        item.setBegin(System.currentTimeMillis() - 60_000);
        item.setEnd(System.currentTimeMillis() + 60_000);
        item.setMaxShowTimes(2);
        new AdsStore().persistAds(Collections.singletonList(item));
        File res = new AdsStore().resourceFile(item.getResUrl());
        res.getParentFile().mkdirs();
        Files.write(res.toPath(), new byte[]{1});
        return item;
    }

    @Test
    public void noCachedListAnswersNullAtOnce() {
        // Removing the list leaves no cached ad. The slot is seeded with a non-null item, so
        // finding null afterwards proves the callback ran and answered null.
        listFile.delete();
        List<AdsItem> answers = new ArrayList<>();
        answers.add(new AdsItem());
        // No looper idling follows this call, so the null answer has to arrive before
        // displayAdsTimeLimit returns.
        new AdsManager().displayAdsTimeLimit(ad -> {
            answers.set(0, ad);
            return null;
        });
        assertNull(answers.get(0));
    }

    @Test
    public void showLimitStopsTheAdAndCachedListIsRead() throws Exception {
        AdsItem item = cachedAd();
        AdsStore store = new AdsStore();
        assertEquals("7", store.loadAds(listFile.getPath()).get(0).getId());
        assertTrue(store.passesDisplayCheck(item));
        assertTrue(store.hasCompleteResources(item));

        AdsManager manager = new AdsManager();
        // Two tracked showings reach maxShowTimes of 2, so the display check fails afterwards,
        // while the list file still holds that single ad.
        manager.trackAdShown(item, true);
        manager.trackAdShown(item, true);
        assertFalse(store.passesDisplayCheck(item));
        assertEquals(1, JSON.parseArray(new String(Files.readAllBytes(listFile.toPath()))).size());
    }

    @Test
    public void cachedAdWithoutDurationIsStillShown() throws Exception {
        AdsItem item = cachedAd();
        // Rewrites the cache with no duration; the gateway answer below carries none either, yet
        // the ad handed to the callback is expected to have duration 3.
        item.setDuration(null);
        new AdsStore().persistAds(Collections.singletonList(item));
        TestGateway gateway = new TestGateway();
        // Answers are keyed by operation type; this one lists ad 7 with state Y and the same
        // resource URL as the cached copy.
        gateway.answers.put(RepositoryImpl.OPERATION_TYPE, "{\"resultCode\":\"10000\",\"adsList\":[{\"id\":\"7\","
                + "\"resUrl\":\"http://127.0.0.1:9/ad.png\",\"state\":\"Y\"}]}");
        List<AdsItem> answers = new ArrayList<>();
        try {
            new AdsManager().displayAdsTimeLimit(ad -> {
                answers.add(ad);
                return null;
            });
            // The answer comes back asynchronously, so this loop runs queued main-looper work up
            // to 100 times, 20 ms apart, about 2 s in all.
            for (int i = 0; i < 100 && answers.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Closed in finally so a failed wait does not leave the gateway open for later tests.
            gateway.close();
        }
        assertEquals(1, answers.size());
        assertEquals("7", answers.get(0).getId());
        assertEquals(Integer.valueOf(3), answers.get(0).getDuration());
    }
}
