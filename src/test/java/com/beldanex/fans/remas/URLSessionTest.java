/*
 * Runs the app-wide download session against a local RemasTestServer and checks each outcome
 * through the callback's result, the server's hit counts, the asset table and the task's error
 * code. Each test maps request paths to response bodies and closes the server with
 * try-with-resources. The download helper turns the callback API into a blocking call by pairing a
 * one-count latch with an AtomicReference. AppContextHolder gets the Robolectric application
 * before every test, so each test starts with that context set.
 */
package com.beldanex.fans.remas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldanex.fans.basic.util.AppContextHolder;
import com.beldanex.fans.remas.internal.AssetDataManager;
import com.beldanex.fans.remas.internal.task.RemasTask;
import com.beldanex.fans.remas.model.AssetRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import callback.DownloadCallback;
import download.DownloadFile;
import download.DownloadResult;

/**
 * The app's download session (DefaultSessionHolder) fetches over HTTP, stores the file in
 * its cache with a row in the asset table, serves it from the cache next time, and rejects a file
 * whose digest does not match.
 */
@RunWith(RobolectricTestRunner.class)
public class URLSessionTest {

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts one download and blocks until its callback fires, then returns whatever result the
     * callback was given. A null return means the callback delivered null, which the failure tests
     * expect. When taskOut is non-null it receives the task, so the caller can read the task's
     * error code after the wait.
     */
    private static DownloadResult download(DownloadFile file, AtomicReference<RemasTask> taskOut) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<DownloadResult> out = new AtomicReference<>();
        RemasTask task = DefaultSessionHolder.getSession().download(file, new DownloadCallback() {
            @Override
            public void onComplete(DownloadResult result) {
                out.set(result);
                done.countDown();
            }
        }, 99);
        // The task is stored before start(), so the reference is in place whichever thread later
        // runs the callback.
        if (taskOut != null) taskOut.set(task);
        task.start();
        RemasTestServer.await(done);
        return out.get();
    }

    @Test
    public void fetchesCachesAndServesFromCache() throws Exception {
        // Each key is a request path; the server answers that path with the mapped string.
        Map<String, String> bodies = new HashMap<>();
        bodies.put("/a.json", "{\"v\":1}");
        try (RemasTestServer server = new RemasTestServer(bodies)) {
            DownloadFile file = new DownloadFile(server.url("/a.json"));
            // The first download must come from the network: isCached is false and the stored file
            // holds exactly the served text.
            DownloadResult first = download(file, null);
            assertNotNull(first);
            assertFalse(first.isCached());
            assertEquals("{\"v\":1}", new String(Files.readAllBytes(Paths.get(first.getFilePath())), StandardCharsets.UTF_8));

            // The asset row is looked up by the file's storage key. State 1 and a cache path equal
            // to the result's path tie the row to the file just written.
            AssetRecord record = AssetDataManager.Companion.getAssetStorage().findAsset(file.getStorageKey());
            assertNotNull(record);
            assertEquals(1, record.getState());
            assertEquals(first.getFilePath(), record.getCachePath());

            // A new DownloadFile for the same URL is used, so the cache hit cannot come from state
            // held by the first object.
            DownloadResult second = download(new DownloadFile(server.url("/a.json")), null);
            assertTrue(second.isCached());
            // One server hit after two downloads shows that the second download was served from
            // the cache.
            assertEquals(1, server.hits("/a.json"));
            assertTrue(DefaultSessionHolder.getSession().isCached(file));
        }
    }

    @Test
    public void twoCallersOfOneRunningFileAreBothTold() throws Exception {
        Map<String, String> bodies = new HashMap<>();
        bodies.put("/d.json", "d");
        try (RemasTestServer server = new RemasTestServer(bodies)) {
            // The latch needs both callbacks. Both tasks for the same URL start back to back, and
            // a single hit afterwards shows the second caller shared the first fetch.
            CountDownLatch done = new CountDownLatch(2);
            for (int i = 0; i < 2; i++) {
                DefaultSessionHolder.getSession().download(new DownloadFile(server.url("/d.json")), new DownloadCallback() {
                    @Override
                    public void onComplete(DownloadResult result) {
                        done.countDown();
                    }
                }, 99).start();
            }
            RemasTestServer.await(done);
            assertEquals(1, server.hits("/d.json"));
        }
    }

    @Test
    public void urlWithoutSchemeEndsTheTaskWithAnError() throws Exception {
        AtomicReference<RemasTask> task = new AtomicReference<>();
        // A URL with no scheme never reaches a server: the callback gets null and the task ends
        // with ERROR_IO.
        assertNull(download(new DownloadFile("cdn.example/a.json"), task));
        assertEquals(RemasTask.ERROR_IO, task.get().getErrorCode());
    }

    @Test
    public void digestMismatchFailsAndBatchReportsFailure() throws Exception {
        Map<String, String> bodies = new HashMap<>();
        bodies.put("/b.bin", "payload");
        bodies.put("/c.bin", "other");
        try (RemasTestServer server = new RemasTestServer(bodies)) {
            DownloadFile file = new DownloadFile(server.url("/b.bin"));
            // The expected digest set here does not match the served body, so the download yields
            // null and the task reports ERROR_DIGEST.
            file.setMd5("00000000000000000000000000000000");
            AtomicReference<RemasTask> task = new AtomicReference<>();
            assertNull(download(file, task));
            assertEquals(RemasTask.ERROR_DIGEST, task.get().getErrorCode());

            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<List<? extends DownloadFile>> failed = new AtomicReference<>();
            // The batch holds one path the server serves and one it has no body for. Either
            // callback counts the latch down, so the wait ends whichever one fires. The assertions
            // below still need onFailure to have run, because failed stays null otherwise.
            List<DownloadFile> files = Arrays.asList(new DownloadFile(server.url("/c.bin")), new DownloadFile(server.url("/missing")));
            DefaultSessionHolder.getSession().downloadBatch(files, null, 99)
                    .onSuccess(results -> { done.countDown(); return null; })
                    .onFailure((failedFiles, code, message) -> { failed.set(failedFiles); done.countDown(); return null; })
                    .start();
            RemasTestServer.await(done);
            // Only the missing file is reported, so the batch fails per file rather than failing
            // the whole list.
            assertEquals(1, failed.get().size());
            assertEquals(server.url("/missing"), failed.get().get(0).getUrl());
        }
    }
}
