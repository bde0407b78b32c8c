package com.beldanex.fans.biz.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.beldanex.fans.basic.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** BB24: the launch-ad check over the ads cached on the device. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private File listFile;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.init(context);
        listFile = new File(context.getFilesDir(), "advertisement/launchPage.json");
    }

    private AdsItem cachedAd() throws Exception {
        AdsItem item = new AdsItem();
        item.setId("7");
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
        listFile.delete();
        List<AdsItem> answers = new ArrayList<>();
        answers.add(new AdsItem());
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
        manager.trackAdShown(item, true);
        manager.trackAdShown(item, true);
        assertFalse(store.passesDisplayCheck(item));
        assertEquals(1, JSON.parseArray(new String(Files.readAllBytes(listFile.toPath()))).size());
    }
}
