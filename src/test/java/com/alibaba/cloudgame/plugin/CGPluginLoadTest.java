/*
 * Runs a local HTTP server that counts requests per path and answers each one with the same short
 * body. A system property points the plugin runtime's remote base at that server. The first test
 * drives SDK init and polls until it sees the error event and two fetches per plugin. The other
 * tests call the downloader engine and the registry's downloader and requester directly. The
 * property is set before each test and cleared after it, together with stopping the server.
 */
package com.alibaba.cloudgame.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.cloudgame.ACGGamePaaSService;
import com.alibaba.cloudgame.service.protocol.CGPaaSListener;
import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.sun.net.httpserver.HttpServer;

import download.DownloadHelper;
import loader.Downloader;
import loader.LoaderRegistry;
import loader.LoaderResponse;
import loader.Requester;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game SDK's init loads its remote plugins through the plugin manager and the
 * agile plugin runtime. Each apk is downloaded from this machine; what arrives is no apk the
 * runtime can read, so each install fails and is retried once, and the SDK's init error reaches
 * the app's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CGPluginLoadTest {
    /**
     * Request count per URL path. The server thread fills it and the test thread reads it, hence
     * the concurrent map; atomic counters let increments from overlapping requests add up.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress when
        // building URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            // Every path gets the same 10-byte body with status 200, so the transfer itself
            // succeeds and failures come from checks made on the content afterwards.
            byte[] body = "not an apk".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // The base ends in /agileplugin, so plugin X is expected at /agileplugin/X.apk, which is
        // the path failedTwice looks up.
        System.setProperty("agileplugin.remote.base", "http://127.0.0.1:" + server.getAddress().getPort() + "/agileplugin");
    }

    @After
    public void stop() {
        server.stop(0);
        // Cleared so that a later test does not inherit the port of a stopped server.
        System.clearProperty("agileplugin.remote.base");
    }

    @Test
    public void initDownloadsEachPluginTwiceThenReportsTheSdkInitError() throws Exception {
        // Copy-on-write because listener callbacks may add events while the polling loop calls
        // contains on the test thread.
        List<String> events = new CopyOnWriteArrayList<>();
        CGPaaSListener listener = (category, code, subCode, data, type) -> events.add(type + "/" + subCode);
        ACGGamePaaSService.addListener(listener);
        ShadowLooper.idleMainLooper();

        ACGGamePaaSService.getCoreManager().init(RuntimeEnvironment.getApplication(), "key", "secret", Map.of("apiToken", "t"));
        List<String> plugins = List.of("emas-plugin", "gamecore-plugin", "cg-crash-plugin", "acgse-plugin");
        // Polls for up to 20 s, idling the main looper every 20 ms so posted listener calls run.
        // It stops once the error event is seen and each of the four plugins has two hits and a
        // failed install; on timeout, the asserts below show which part is missing.
        long end = System.currentTimeMillis() + 20_000;
        while (!(events.contains("onError/103030") && plugins.stream().allMatch(this::failedTwice))
            && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // The init error must be the very first event, so no other event may reach the listener
        // before it.
        assertEquals("onError/103030", events.get(0));
        // Each plugin was fetched again for its one retry, and no more.
        for (String plugin : plugins) {
            assertTrue(plugin, failedTwice(plugin));
        }
        // The helper plugin's apk must not be requested at all during this init.
        assertFalse(hits.containsKey("/agileplugin/com.alibaba.cloudgame.bizHelperPlugin.apk"));
        assertFalse(ACGGamePaaSService.getCGPluginManager().isAllPluginReady());
        ACGGamePaaSService.removeListener(listener);
    }

    /**
     * True only when the plugin's apk path was requested exactly twice and the runtime holds the
     * plugin with a failed install result. A third fetch makes it false again, so more than one
     * retry fails the test.
     */
    private boolean failedTwice(String plugin) {
        AtomicInteger n = hits.get("/agileplugin/" + plugin + ".apk");
        AgilePlugin installed = AgilePluginManager.instance().getPlugin(plugin);
        return n != null && n.get() == 2 && installed != null && installed.getInstallResult().isFailure();
    }

    /** The downloader engine checks the md5 it was given: a mismatch fails (-11) and leaves no file. */
    @Test
    public void downloadWithAnotherMd5FailsAndLeavesNoFile() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous callback store the code it got; it stays 0 if
        // only onDownloaded fires.
        int[] code = {0};
        // The last argument is the expected md5. The served body does not match it, so the engine
        // is expected to fail with -11 and remove the partial file.
        new DownloadHelper(RuntimeEnvironment.getApplication()).download(
            "http://127.0.0.1:" + server.getAddress().getPort() + "/zip", dir.getAbsolutePath(), "p.zip",
            new Downloader.Callback() {
                @Override
                public void onDownloaded(File file) {
                    done.countDown();
                }

                @Override
                public void onDownloadFailed(int errorCode, String message) {
                    code[0] = errorCode;
                    done.countDown();
                }
            }, "0123456789abcdef0123456789abcdef");

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(-11, code[0]);
        assertFalse(new File(dir, "p.zip").exists());
        // Two hits on /zip show that the engine requests the file twice before reporting the
        // mismatch.
        assertEquals(2, hits.get("/zip").get());
    }

    /** A local plugin file that cannot be copied fails the download at once. */
    @Test
    public void missingLocalFileFailsTheDownload() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The plugin manager is initialised before LoaderRegistry is used; the test relies on this
        // to get a usable downloader from the registry.
        CGPluginManager.getInstance().init(RuntimeEnvironment.getApplication());
        List<String> failures = new ArrayList<>();
        LoaderRegistry.getDownloader().load("download://" + new File(dir, "none.apk"), dir.getAbsolutePath(), "p.apk",
            new Downloader.Callback() {
                @Override
                public void onDownloaded(File file) {
                }

                @Override
                public void onDownloadFailed(int code, String message) {
                    failures.add("download");
                }
            });
        assertEquals(List.of("download"), failures);
    }

    /** A request for a local plugin file that does not exist fails at once. */
    @Test
    public void missingLocalFileFailsTheRequest() {
        CGPluginManager.getInstance().init(RuntimeEnvironment.getApplication());
        List<String> failures = new ArrayList<>();
        LoaderRegistry.getRequester().load("download://" + new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.json"),
            Map.of(), new Requester.Callback() {
                @Override
                public void onResponse(LoaderResponse response) {
                }

                @Override
                public void onFailure(int code, String message) {
                    failures.add("request");
                }
            });
        assertEquals(List.of("request"), failures);
    }
}
