package com.beldanex.fans.remas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.remas.preload.PreDownloadManager;
import com.beldanex.fans.remas.preload.PreDownloadTask;
import com.beldanex.fans.remas.preload.PreloadDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Collections;

/**
 * RM-5/SH-43: a stored pre-download rule for the "launch" action is fetched when that action is
 * reported, once the pre-downloader is started with the app's environment (as Preload starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class PreDownloadManagerTest {
    @Test
    public void launchActionFetchesMatchingTask() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).setLinkDownstreamBandwidthKbps(80_000);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        try (RemasTestServer server = new RemasTestServer(Collections.singletonMap("/pre.bin", "preloaded"))) {
            PreDownloadTask task = new PreDownloadTask();
            task.setResourceId("r1");
            task.setResourceUrl(server.url("/pre.bin"));
            task.setScene("{\"action\":\"launch\"}");
            new PreloadDataHelper().insertTask(task);

            PreDownloadManager.Companion.getInstance().start(DefaultSessionHolder.getSession(),
                    com.beldanex.fans.preload.PreDownloadTask.class, unit -> null);
            long end = System.currentTimeMillis() + 10_000;
            while (server.hits("/pre.bin") == 0 && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                PreDownloadManager.Companion.getInstance().onActionHappen("launch", null);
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
        }
    }
}
