/*
 * Runs the algorithm package flow end to end against an in-process HTTP server. One endpoint lists
 * a single category 3 package, and another serves its zip, either a valid archive or three bad
 * bytes. setUp resets the data manager singleton and the algo storage, initialises the SDK, then
 * points ArConfig at the local server with a separate key pair. tearDown restores the saved pair
 * and the domain. The load helper requests a resource through NEArInsight, pumps the main looper
 * until a terminal callback fires, and returns the unzipped id and path.
 */
package com.netease.insightar.download.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.insightar.NEArInsight;
import com.netease.insightar.callback.AbsArInsightDataCallback;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.ArDataManager;
import com.netease.insightar.core.loader.model.response.AlgoPackage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** NEArInsight.loadCommonAlgoResource reaches the algorithm loader, which asks the AR service (a local server here) for its packages and keeps them. */
@RunWith(RobolectricTestRunner.class)
public class AlgoDownloaderTest {
    private HttpServer server;
    /**
     * Counts zip downloads across both loads of a test, which is how the first test shows that a
     * kept package is not fetched again.
     */
    private final AtomicInteger zipHits = new AtomicInteger();
    /**
     * When set, the zip endpoint answers with three bytes that do not form a zip archive.
     */
    private boolean brokenZip;
    /**
     * Holds the last code passed to onDownloadError; the broken-zip test reads it.
     */
    private int errorCode;
    private Application app;
    /**
     * The key and secret as init left them, put back in tearDown so later tests see the original
     * pair.
     */
    private String[] savedKey;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the OS pick a free port. base is built from the bound port so that the list
        // response can point back at this same server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/v1/algo/list", ex -> {
            // The list reply names one package (id 71, category 3) whose url points at the zip
            // endpoint below.
            String list = "{\"code\":200,\"result\":[{\"id\":71,\"category\":3,\"version\":2,\"name\":\"face\",\"url\":\""
                    + base + "/face.zip\"}]}";
            reply(ex, list.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/face.zip", ex -> {
            zipHits.incrementAndGet();
            if (brokenZip) {
                reply(ex, new byte[]{1, 2, 3});
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("model.bin"));
                zip.write(new byte[]{1, 2, 3});
            }
            reply(ex, bytes.toByteArray());
        });
        server.start();
        java.lang.reflect.Field instance = ArDataManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Also clears AlgoConfig's static storage, so each test starts with no recorded packages
        // from an earlier run.
        java.lang.reflect.Field storage = AlgoConfig.class.getDeclaredField("storage");
        storage.setAccessible(true);
        storage.set(null, null);
        NEArInsight.init(app, "YOUR_AR_APP_KEY", "YOUR_AR_APP_SECRET", false);
        // Runs the tasks that init posted to the main looper before ArConfig is read and changed.
        ShadowLooper.idleMainLooper();
        savedKey = new String[]{ArConfig.getInstance().getAppKey(), ArConfig.getInstance().getAppSecret()};
        ArConfig.getInstance().setAppKey("algo-key", "algo-secret");
        ArConfig.getInstance().setHttpApiDomain(base);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange ex, byte[] body) throws java.io.IOException {
        // Drains the request body, then sends status 200 with the exact body length before writing
        // the body.
        ex.getRequestBody().readAllBytes();
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    @After
    public void tearDown() {
        ArConfig.getInstance().setHttpApiDomain(null);
        ArConfig.getInstance().setAppKey(savedKey[0], savedKey[1]);
        server.stop(0);
    }

    /**
     * The default load asks for resource id 3, the category the server lists.
     */
    private String[] load(AlgoPackage[][] listed) throws InterruptedException {
        return load("3", listed);
    }

    private String[] load(String resourceId, AlgoPackage[][] listed) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // Slot 0 receives the unzipped resource id and slot 1 its path. Both stay null if the flow
        // ends in an error or the wait times out.
        final String[] unzipped = new String[2];
        AbsArInsightDataCallback<AlgoPackage[]> callback = new AbsArInsightDataCallback<AlgoPackage[]>() {
            // Hands the listed packages to the caller without releasing the latch, since an unzip
            // end or an error still follows.
            @Override public void onNetworkDataSucc(AlgoPackage[] data) { listed[0] = data; }
            @Override public void onNetworkDataError(int errCode, String errMsg) { done.countDown(); }
            @Override public void onDownloadStart(String resId) { }
            @Override public void onDownloadProgress(String resId, int progress) { }
            @Override public void onDownloadPause(String resId) { }
            @Override public void onDownloadResume(String resId) { }
            @Override public void onDownloadSucc(String resId) { }
            @Override public void onDownloadError(String resId, int errCode, String errMsg) { errorCode = errCode; done.countDown(); }
            @Override public void unZipStart(String resId) { }
            @Override public void unZipEnd(String resId, String path) { unzipped[0] = resId; unzipped[1] = path; done.countDown(); }
        };
        NEArInsight.loadCommonAlgoResource(resourceId, callback);
        // Robolectric's main looper runs only when idled, so this loop idles it every 10 ms until
        // the latch opens or 15 seconds pass. A timeout is not an error here; the slots simply
        // come back unset.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs anything posted after the latch opened, before the result is read.
        ShadowLooper.idleMainLooper();
        return unzipped;
    }

    /** The package of the asked category is listed, downloaded, unzipped and recorded; a second load finds it kept. */
    @Test
    public void packageIsFetchedRecordedAndNotFetchedAgain() throws Exception {
        AlgoPackage[][] listed = new AlgoPackage[1][];
        String[] unzipped = load(listed);
        assertEquals(3, listed[0][0].getCategory());
        assertEquals("3", unzipped[0]);
        assertTrue(new File(unzipped[1], "model.bin").isFile());
        // The record is read through a new downloader, so it comes from storage rather than from
        // the instance that ran the callback. It must hold the unzip path and the listed id 71.
        AlgoPackage record = (AlgoPackage) new AlgoDownloader(app).getRecord("3");
        assertEquals(5, record.getStatus());
        assertEquals(unzipped[1], record.getLocalPath());
        assertEquals(71, record.getObjectId());

        // The second load must report the same path while zipHits stays at 1, so the kept package
        // is reused without a second download.
        String[] again = load(listed);
        assertEquals(unzipped[1], again[1]);
        assertEquals(1, zipHits.get());
    }

    /** All packages are fetched as one batch; a package that is no zip is reported as failed, not as unzipped. */
    @Test
    public void batchWithBrokenPackageReportsError() throws Exception {
        brokenZip = true;
        // A null resource id requests the batch. unzipped[0] stays null because unZipEnd does not
        // run, and the latch is released by onDownloadError instead.
        String[] unzipped = load(null, new AlgoPackage[1][]);
        assertNull(unzipped[0]);
        assertEquals(-201, errorCode);
    }
}
