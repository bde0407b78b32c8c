/*
 * Creates an H5 page through the container service for one URL, marks it as started, and
 * dispatches the plugin's PAGE_RENDER event on it. The log is then polled in up to 50 rounds of 50
 * ms for an event line with biz fensili and install_type=0.
 */
package com.beldanex.fans.foundation.logger.monitor;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The performance plugin the app registers at start takes a page's render event and logs
 * its first-contentful-paint time, the page not being in the offline cache.
 */
@RunWith(RobolectricTestRunner.class)
public class FansH5PerformancesPluginTest {

    @Test
    public void renderedPageLogsItsPaintTime() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://h5.example/www/gallery.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
        page.onPageStarted("https://h5.example/www/gallery.html");

        page.dispatch(FansH5PerformancesPlugin.PAGE_RENDER, new JSONObject(), null);

        boolean logged = false;
        // Polling allows about 2.5 seconds, because the log line may appear after dispatch
        // returns.
        for (int i = 0; i < 50 && !logged; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // The |= keeps a match found in an earlier round, which ends the loop.
                logged |= item.msg.startsWith("event h5_first_contentful_paint biz=fensili")
                        && item.msg.contains("install_type=0");
            }
        }
        assertTrue(logged);
    }
}
