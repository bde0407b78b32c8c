/*
 * Checks that the resource cache serves a bundled copy only for a preset URL that has one, and
 * that the web interceptor follows the config service's path list and request method. The
 * registered config service is swapped for one test and put back after each test.
 */
package com.beldanex.fans.nebula.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.beldanex.fans.nebula.cache.okhttp.WebViewExtInterceptor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** The preset scene is served from the app's raw resources; the config names the intercepted paths. */
@RunWith(RobolectricTestRunner.class)
public class H5ResourceCachesTest {

    /**
     * The micro-application context outlives a single test, so a plain ConfigService is registered
     * again after each one to drop any override.
     */
    @After
    public void restoreConfig() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .registerService(ConfigService.class.getName(), new ConfigService());
    }

    @Test
    public void presetSceneIsServedFromRawResource() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // try-with-resources closes the stream that getCache opened on the raw resource.
        try (InputStream in = CacheManager.INSTANCE.getCache(activity,
            "https://gw.alipayobjects.com/os/H5App-BJ/1640939011567-gltf/scene.gltf")) {
            assertNotNull(in);
        }
        // listed for preloading, but no bundled copy
        assertTrue(CacheManager.INSTANCE.isCache("https://gw.alipayobjects.com/os/H5App-BJ/1632466215699-gltf/scene.gltf"));
        // Listed for preloading but with no bundled copy, so getCache yields null though isCache
        // is true.
        assertNull(CacheManager.INSTANCE.getCache(activity, "https://gw.alipayobjects.com/os/H5App-BJ/1632466215699-gltf/scene.gltf"));
        // A URL that is not listed gets no stream.
        assertNull(CacheManager.INSTANCE.getCache(activity, "https://gw.alipayobjects.com/other.gltf"));
    }

    @Test
    public void onlyConfiguredPathsAreInterceptedForGet() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .registerService(ConfigService.class.getName(), new ConfigService() {
                @Override
                public String getConfig(String key) {
                    // Any key other than the intercept list gets null, as if it were unset.
                    return "android_web_intercept_res_array".equals(key) ? "[\"/www/app.js\",\"/www/app.css\"]" : null;
                }
            });
        // Passing with lowercase "get" while POST fails shows the method is matched without regard
        // to case and only GET qualifies.
        assertTrue(WebViewExtInterceptor.INSTANCE.shouldIntercept("/www/app.js", "get"));
        assertFalse(WebViewExtInterceptor.INSTANCE.shouldIntercept("/www/app.js", "POST"));
        // A GET for a path missing from the configured array is not intercepted.
        assertFalse(WebViewExtInterceptor.INSTANCE.shouldIntercept("/www/other.js", "GET"));
    }
}
