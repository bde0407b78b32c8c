package com.beldanex.fans.remas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.framework.quinoxless.QuinoxlessPrivacyUtil;
import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.remas.gltf.DependenceKit;
import com.beldanex.fans.remas.gltf.GltfCacheDirs;
import com.beldanex.fans.remas.preload.PreDownloadManager;
import com.beldanex.fans.remas.preload.PreDownloadTask;
import com.beldanex.fans.remas.preload.PreloadDataHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A stored pre-download rule for the "launch" action is fetched at launch: the start
 * schedules Preload, which (the user having agreed to the privacy terms) starts the pre-downloader
 * with the app's environment and reports "launch". A glTF rule fetches the model and the files
 * it names, a relative one against the glTF's URL.
 */
@RunWith(RobolectricTestRunner.class)
public class PreDownloadManagerTest {
    @Before
    public void newManager() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        // One JVM runs every test's start; as in a new process, this start gets a new manager, not one holding the
        // stores (and database) of an earlier test's app.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(PreDownloadManager.class, "instance$delegate"),
                "_value", ReflectionHelpers.callConstructor(PreDownloadManager.class));
    }

    @Test
    public void launchActionFetchesMatchingTask() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).setLinkDownstreamBandwidthKbps(80_000);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        Map<String, String> bodies = new HashMap<>();
        try (RemasTestServer server = new RemasTestServer(bodies)) {
            bodies.put("/pre.bin", "preloaded");
            bodies.put("/m/a.gltf", "{\"buffers\":[{\"uri\":\"a.bin\"}],\"images\":[{\"uri\":\"" + server.url("/t.png")
                    + "\"},{\"uri\":\"wall.png\"},{\"uri\":\"data:x\"}]}");
            bodies.put("/m/a.bin", "BIN");
            bodies.put("/t.png", "PNG");
            bodies.put("/m/wall.png", "WALL");
            PreDownloadTask gltf = new PreDownloadTask();
            gltf.setResourceId("g1");
            gltf.setResourceType("gltf");
            gltf.setResourceUrl(server.url("/m/a.gltf"));
            gltf.setScene("{\"action\":\"launch\"}");
            new PreloadDataHelper().insertTask(gltf);
            PreDownloadTask task = new PreDownloadTask();
            task.setResourceId("r1");
            task.setResourceUrl(server.url("/pre.bin"));
            task.setScene("{\"action\":\"launch\"}");
            new PreloadDataHelper().insertTask(task);
            // The session's cache outlives each test too: an r1 left there by an earlier run counts as done, not fetched.
            DefaultSessionHolder.getSession().deleteUxrFile(task.uxrFile());

            // The start scheduled Preload five seconds ahead; the user has agreed to the terms.
            QuinoxlessPrivacyUtil.setUserAgreedState(app, true);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            long end = System.currentTimeMillis() + 10_000;
            while (server.hits("/pre.bin") == 0 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals(1, server.hits("/pre.bin"));
            task.uxrFile();
            end = System.currentTimeMillis() + 5_000;
            while (!DefaultSessionHolder.getSession().isCached(task.uxrFile()) && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue(DefaultSessionHolder.getSession().isCached(task.uxrFile()));
            String wall = null;
            for (end = System.currentTimeMillis() + 10_000; wall == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
                wall = DependenceKit.INSTANCE.getCachePath(server.url("/m/wall.png")); // its dependence row's file
            }
            assertEquals("WALL", new String(Files.readAllBytes(new File(wall).toPath()), StandardCharsets.UTF_8));
            assertEquals(1, server.hits("/m/a.bin"));
            assertEquals(1, server.hits("/t.png"));
        }
    }

    /** A CLEAN sync message for a stored glTF task deletes the model it cached. */
    @Test
    public void cleanSyncDeletesStoredGltfModel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:9/m/b.gltf", key = MD5Util.getMD5String(url);
        File model = new File(GltfCacheDirs.cacheDir(key) + key);
        model.getParentFile().mkdirs();
        Files.write(model.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        PreDownloadTask gltf = new PreDownloadTask();
        gltf.setResourceId("g2");
        gltf.setResourceType("gltf");
        gltf.setResourceUrl(url);
        new PreloadDataHelper().insertTask(gltf);
        QuinoxlessPrivacyUtil.setUserAgreedState(app, true);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        PreDownloadManager manager = PreDownloadManager.Companion.getInstance();
        ClassParameter<String> g2 = ClassParameter.from(String.class, "g2");
        for (long end = System.currentTimeMillis() + 10_000; ReflectionHelpers.callInstanceMethod(manager, "findTask", g2) == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        ReflectionHelpers.callInstanceMethod(manager, "receiveSyncTasks",
                ClassParameter.from(String.class, "{\"action\":\"CLEAN\",\"resourceId\":\"g2\"}"));
        LauncherLink.waitFor(() -> !model.exists());
        assertFalse(model.exists());
    }
}
