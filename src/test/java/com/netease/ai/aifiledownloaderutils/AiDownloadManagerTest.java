/*
 * Drives the downloader end to end against a loopback HTTP server that serves bodies from an
 * in-memory map, records any Range header, and can hold a path's response until a latch is
 * released. Each test seeds bodies, and sometimes a partial file or a saved task row. It then
 * starts, pauses or cancels downloads by tag through AiDownloadManager and polls with await until
 * listener events, database rows or files reach the expected state. setUp rebuilds the SDK so
 * every test gets a fresh downloader, and tearDown stops the server.
 */
package com.netease.ai.aifiledownloaderutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.netease.insightar.NEArInsight;
import com.netease.insightar.base.util.FileUtils2;
import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.ArDataManager;
import com.netease.insightar.net.cert.CertCache;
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
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AiDownloadManagerTest {
    /**
     * Request path to response body; a path with no entry is answered with 404.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Request path to the last Range header it carried, so a test can check the offset a resume
     * asked for.
     */
    private final Map<String, String> ranges = new ConcurrentHashMap<>();
    // A path with a hold is answered only once the hold is released; requested tells it arrived.
    private final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();
    /**
     * Filled only for held paths, before the handler blocks, so a test can wait until every held
     * request has reached the server.
     */
    private final Set<String> requested = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port; url() reads back the real one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            CountDownLatch hold = holds.get(path);
            // The path is added before the await, so a caller that sees it in requested knows the
            // request is in flight and still unanswered.
            if (hold != null) {
                requested.add(path);
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = files.get(path);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (range != null) {
                ranges.put(path, range);
                // Expects the open-ended form "bytes=N-": the prefix and the trailing dash are cut
                // off. For example, "bytes=40000-" on a 100000-byte body gives from = 40000, and a
                // 206 carrying the last 60000 bytes.
                int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
                exchange.sendResponseHeaders(206, body.length - from);
                exchange.getResponseBody().write(body, from, body.length - from);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        // A cached pool gives each exchange its own thread, so a request blocked on a hold does
        // not stall the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        app = RuntimeEnvironment.getApplication();
        // The app starts the SDK afresh, which sets up the downloader (ArDataManager.initAiDownloader).
        Field instance = ArDataManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        NEArInsight.init(app, "YOUR_AR_APP_KEY", "YOUR_AR_APP_SECRET", false);
        // Runs the work init posted to the main looper before the test begins.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The cloud meta's certificate update downloads the key store zip and installs it. */
    @Test
    public void certUpdateDownloadsAndInstallsKeyStore() throws Exception {
        // Builds the certificate zip in memory with a single client.bks entry whose content the
        // test checks after installation.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("client.bks"));
            out.write("key store".getBytes("UTF-8"));
        }
        files.put("/cert/cert_v7.zip", zip.toByteArray());

        CertCache.getInstance().updateCert(7, url("/cert/cert_v7.zip"), app);

        // The stored certificate version becoming 7 is taken as the sign that download and install
        // have finished.
        await(() -> ArConfig.getInstance().getCertVersion() == 7);
        File keyStore = new File(FileUtils2.getRootDir(app), "certCache/client.bks");
        assertEquals("key store", new String(Files.readAllBytes(keyStore.toPath()), "UTF-8"));
    }

    /** A recorded offset that the file still covers resumes with a Range request; a 404 is reported. */
    @Test
    public void resumesFromRecordedOffsetAndReportsFailure() throws Exception {
        // Each byte is its index truncated to a byte, so data written at the wrong offset shows up
        // in the final array comparison.
        byte[] body = new byte[100_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        files.put("/algo/model.bin", body);
        File dir = new File(app.getFilesDir(), "algo");
        dir.mkdirs();
        // The first 40000 bytes already on disk stand for the part fetched before the pause.
        try (OutputStream out = new FileOutputStream(new File(dir, "model.bin"))) {
            out.write(body, 0, 40_000);
        }
        DownloadTask.TaskRecord paused = new DownloadTask("000000", url("/algo/model.bin"), dir.getPath(),
                "model.bin", 5, null).getDownloadTaskData();
        // The saved row gets state 2 and a transferred size of 40000, the offset that
        // startDownload is expected to resume from.
        paused.setState(2);
        paused.getProgressInfo().setTransferredSize(40_000);
        DownloadDatabaseHelper.getInstance(app).saveTask(paused);
        StringBuilder events = new StringBuilder();
        AiDownloadManager manager = AiDownloadManager.getImpl();
        manager.addDownloadListener("000000", new Recorder(events));
        // Registered before the download starts, so the 404 for the unknown path reaches a
        // recorder.
        manager.addDownloadListener("missing", new Recorder(events));

        manager.startDownload("000000", 5, Collections.singletonList(url("/algo/model.bin")),
                Collections.singletonList(dir.getPath()));
        await(() -> events.indexOf("completed 000000") >= 0);
        manager.startDownload("missing", Collections.singletonList(url("/algo/none.bin")),
                Collections.singletonList(dir.getPath()));
        await(() -> events.indexOf("error missing") >= 0);

        // Proves the resume sent an offset-based Range request instead of fetching the whole body
        // again.
        assertEquals("bytes=40000-", ranges.get("/algo/model.bin"));
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "model.bin").toPath()));
        // Recorder writes the error code after the tag, so this checks the server's 404 was passed
        // through as the code.
        assertEquals(true, events.indexOf("error missing 404") >= 0);
    }

    /** Downloading a tag again after it completed reports the completion again. */
    @Test
    public void secondDownloadOfTagReportsCompletion() throws Exception {
        files.put("/again/model.bin", new byte[1000]);
        String dir = new File(app.getFilesDir(), "again").getPath();
        StringBuilder events = new StringBuilder();
        AiDownloadManager manager = AiDownloadManager.getImpl();
        manager.addDownloadListener("again", new Recorder(events));
        // A second run of the same tag must report completion again even though the file and its
        // record already exist.
        for (int run = 1; run <= 2; run++) {
            manager.startDownload("again", Collections.singletonList(url("/again/model.bin")),
                    Collections.singletonList(dir));
            // The loop variable is copied into an effectively final local so the lambda can read
            // it.
            int expected = run;
            // A split limit of -1 keeps trailing empty pieces, so pieces minus one is the number
            // of matches; two lines "completed again\n" split into 3 pieces, giving 2.
            await(() -> events.toString().split("completed again", -1).length - 1 == expected);
        }
    }

    /** A tag paused and then cancelled loses its partial file and its row, and reports the cancel. */
    @Test
    public void cancelAfterPauseDeletesPausedDownload() throws Exception {
        files.put("/event/model.zip", new byte[100_000]);
        // The hold keeps the download waiting on the server, so pauseDownload lands while the
        // request is still in flight.
        holds.put("/event/model.zip", new CountDownLatch(1));
        File dir = new File(app.getFilesDir(), "event");
        dir.mkdirs();
        File file = new File(dir, "model.zip");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[40_000]);
        }
        StringBuilder events = new StringBuilder();
        AiDownloadManager manager = AiDownloadManager.getImpl();
        manager.addDownloadListener("event1", new Recorder(events));

        manager.startDownload("event1", Collections.singletonList(url("/event/model.zip")),
                Collections.singletonList(dir.getPath()));
        manager.pauseDownload("event1");
        // Released only after the pause, so the task sees its pause once data starts arriving.
        holds.get("/event/model.zip").countDown();
        await(() -> events.indexOf("paused event1") >= 0);
        manager.cancelDownload("event1");

        // Both the partial file and every row for the tag must be gone.
        await(() -> !file.exists() && DownloadDatabaseHelper.getInstance(app).countTasksBySource("event1") == 0);
        await(() -> events.indexOf("cancel event1") >= 0);
    }

    /** Two tags cancelled together, whose files stop in the order a, b, a, each report the cancel. */
    @Test
    public void cancelOfTwoTagsIsReportedForEach() throws Exception {
        String[] names = {"one.bin", "two.bin", "three.bin"};
        String[] tags = {"tagA", "tagB", "tagA"};
        for (String name : names) {
            files.put("/cancel/" + name, new byte[1000]);
            holds.put("/cancel/" + name, new CountDownLatch(1));
        }
        String dir = new File(app.getFilesDir(), "cancel").getPath();
        StringBuilder events = new StringBuilder();
        AiDownloadManager manager = AiDownloadManager.getImpl();
        manager.addDownloadListener("tagA", new Recorder(events));
        manager.addDownloadListener("tagB", new Recorder(events));
        manager.startDownload("tagA", Arrays.asList(url("/cancel/one.bin"), url("/cancel/three.bin")),
                Arrays.asList(dir, dir));
        manager.startDownload("tagB", Collections.singletonList(url("/cancel/two.bin")),
                Collections.singletonList(dir));
        // All three requests must be held at the server before cancelling, so each cancel hits an
        // active transfer.
        await(() -> requested.size() == 3);

        manager.cancelDownload("tagA");
        manager.cancelDownload("tagB");
        // Files are released in the order one, two, three (tags A, B, A), and each row is awaited
        // before the next release.
        for (int i = 0; i < names.length; i++) {
            holds.get("/cancel/" + names[i]).countDown();
            // The row is looked up by the same id the downloader derives from directory and file
            // name.
            int taskId = TaskIds.generateTaskId(dir, names[i]);
            String tag = tags[i];
            await(() -> DownloadDatabaseHelper.getInstance(app).queryTask(taskId, tag).getState() == 3);
        }

        await(() -> events.indexOf("cancel tagA") >= 0 && events.indexOf("cancel tagB") >= 0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls every 10 ms and idles the main looper each round, so listener callbacks posted there
     * get delivered; gives up with an AssertionError after 10 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /**
     * Turns each listener callback into one line of "kind tag" (errors add the code) in a shared
     * builder, which the tests search; progress is ignored.
     */
    private static final class Recorder implements AiFileDownloadListener {
        private final StringBuilder events;

        Recorder(StringBuilder events) {
            this.events = events;
        }

        @Override
        public void completed(String taskId) {
            events.append("completed ").append(taskId).append('\n');
        }

        @Override
        public void cancel(String taskId) {
            events.append("cancel ").append(taskId).append('\n');
        }

        @Override
        public void paused(String taskId) {
            events.append("paused ").append(taskId).append('\n');
        }

        @Override
        public void error(String taskId, int errorCode, String errorMsg) {
            events.append("error ").append(taskId).append(' ').append(errorCode).append('\n');
        }

        @Override
        public void progress(String taskId, int progress) {
        }
    }
}
