package com.beldanex.fans.monitor;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebulacore.ui.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * With monitoring switched on for a page, the started app tracks the page from its resume
 * to its stop and reports the page with its metrics.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceMonitorManagerTest {

    @Test
    public void monitoredPageIsReportedWhenItStops() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .registerService(ConfigService.class.getName(), new ConfigService() {
                @Override
                public String getConfig(String key) {
                    if ("clientPerformanceMonitorEnable".equals(key)) return "true";
                    if ("clientPerformanceMonitorConfig".equals(key)) return "[\"https://h5.fans.test/www/index.html\"]";
                    return null;
                }
            });
        // The switches were read at the app's start, before this config; drop what was cached then.
        ReflectionHelpers.setStaticField(PerformanceMonitorManager.class, "enabledCache", null);
        ReflectionHelpers.setStaticField(PerformanceMonitorManager.class, "monitoredPagesCache", null);
        // The manager is made once per process; when an earlier test made it, its bootstrap sits on
        // that test's application.
        new MonitorBootstrap();

        Intent intent = new Intent().putExtra("url", "https://h5.fans.test/www/index.html?tab=1");
        Robolectric.buildActivity(H5Activity.class, intent).setup().pause().stop();

        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("event performanceMonitor")
                && l.msg.contains("pageId=https://h5.fans.test/www/index.html") && l.msg.contains("activeTime=")));
    }
}
