/*
 * Opens the AR gallery from its route link, with the gateway given the gallery manager's
 * arGalleryService object and a theme answer per test. setUp also gives the device camera,
 * accelerometer and gyroscope features and OpenGL ES 3.0. openTheme dispatches the link from a
 * plain activity and waits for the activity it starts. One test checks the started screen, the
 * shared ArGallery filled from the answer and the themeId sent; the other checks that an item
 * without nftType still loads.
 */
package com.beldanex.fans.biz.argallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.foundation.gallery.GalleryManager;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.pagerouter.PageRouteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** App started as the manifest says: beldanex://page/argallery loads the theme through ArGalleryLoader, then opens the AR gallery. */
@RunWith(RobolectricTestRunner.class)
public class ArGalleryRouteTest {
    /**
     * Created in setUp and closed in tearDown; answers are keyed by full operation name, and
     * request bodies are recorded under the same key.
     */
    private TestGateway gateway;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        gateway = new TestGateway();
        // The gallery manager's arGalleryService field is read by reflection and handed to the
        // gateway's reach call.
        gateway.reach((Object) ReflectionHelpers.getField(GalleryManager.getInstance(), "arGalleryService"));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower,
        // so 0x30000 is OpenGL ES 3.0.
        gl.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    @After
    public void tearDown() {
        gateway.close();
    }

    /** Taps the theme's link and waits for the gallery screen that it starts. */
    private static Intent openTheme(String id) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouteManager.gotoPage(host, Uri.parse("beldanex://page/argallery?id=" + id));
        Intent started = null;
        // Up to 150 rounds of 20 ms, about 3 s, idling the main looper until the host has started
        // an activity.
        for (int i = 0; i < 150 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }

    @Test
    public void linkLoadsTheThemeAndOpensTheGallery() throws Exception {
        // The answer has one theme item typed IMAGE and the gallery name My gallery, which the
        // assertions read back.
        gateway.answers.put("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryArGalleryThemeById",
                "{\"bizStatusCode\":10000,\"isOwn\":true,\"collectionNum\":1,"
                        + "\"galleryModel\":{\"galleryId\":\"G1\",\"galleryName\":\"My gallery\",\"galleryIdStr\":\"No.1\"},"
                        + "\"galleryThemeModel\":{\"title\":\"t\",\"skinType\":\"THREE_DIMENSIONS\","
                        + "\"themeItemList\":[{\"nftId\":\"N1\",\"nftType\":\"IMAGE\",\"title\":\"c\"}]},"
                        + "\"userInfoModel\":{\"uid\":\"u1\",\"nickName\":\"nick\"}}");
        Intent started = openTheme("T1");
        assertEquals(ArGalleryActivity.class.getName(), started.getComponent().getClassName());
        // ArGallery.ARGALLERY is static state filled from the answer, so its name and collection
        // count show what the loader stored.
        assertEquals("My gallery", ArGallery.ARGALLERY.getName());
        assertEquals(1, ArGallery.ARGALLERY.getCollections().size());
        // The recorded request body is a JSON array whose first element carries the link's id as
        // themeId.
        assertEquals("T1", com.alibaba.fastjson.JSON.parseArray(gateway.bodies.get(
                "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryArGalleryThemeById"))
                .getJSONObject(0).getString("themeId"));
    }

    @Test
    public void itemWithoutATypeStillOpensTheGallery() throws Exception {
        // Same shape as before but the single item has no nftType; the gallery must still open
        // with one collection.
        gateway.answers.put("com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.queryArGalleryThemeById",
                "{\"bizStatusCode\":10000,\"isOwn\":true,\"collectionNum\":1,"
                        + "\"galleryModel\":{\"galleryId\":\"G2\",\"galleryName\":\"Untyped\",\"galleryIdStr\":\"No.2\"},"
                        + "\"galleryThemeModel\":{\"title\":\"t\",\"skinType\":\"THREE_DIMENSIONS\","
                        + "\"themeItemList\":[{\"nftId\":\"N2\",\"title\":\"c\"}]},"
                        + "\"userInfoModel\":{\"uid\":\"u1\",\"nickName\":\"nick\"}}");
        openTheme("T2");
        assertEquals("Untyped", ArGallery.ARGALLERY.getName());
        assertEquals(1, ArGallery.ARGALLERY.getCollections().size());
    }
}
