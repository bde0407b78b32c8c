/*
 * Runs the default resource manager's batch fetch against a local HTTP server that serves a
 * one-entry zip and counts its requests. Each fetch sends a single request and blocks on a latch
 * until the callback hands back an error and a resource list. The test fetches the same file id
 * twice with the correct MD5 and expects one download, an unzipped entry under a folder named from
 * that id, and no error. A different id with a wrong digest must fail with the download error.
 */
package com.beldanex.fans.remas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.beldanex.fans.biz.argallery.ArError;
import com.beldanex.fans.remas.model.FetchRequest;
import com.beldanex.fans.remas.model.Resource;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The AR resource batch fetch (ResourceManagerFactory.getDefault().batchFetch, as ArGallery
 * calls it) downloads a zip through the multimedia service, checks its MD5, unzips it into
 * files/remas/, and serves it from there next time; a wrong digest fails the batch.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceImplTest {

    /**
     * One entry, model/scene.json containing "{}", which the test later looks for in the unzipped
     * folder.
     */
    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            zos.putNextEntry(new ZipEntry("model/scene.json"));
            zos.write("{}".getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * The callback may run on another thread, so its arguments are handed over through an
     * AtomicReference and a latch, and returned as {error, resources}.
     */
    private static Object[] fetch(String fileId, String url, String digest) throws Exception {
        FetchRequest request = new FetchRequest();
        request.fileId = fileId;
        request.url = url;
        request.digest = digest;
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object[]> out = new AtomicReference<>();
        ResourceManagerFactory.getDefault().batchFetch(Collections.singletonList(request), (error, resources) -> {
            out.set(new Object[]{error, resources});
            done.countDown();
        });
        // A callback that does not arrive within 10 seconds fails the test here rather than
        // returning null.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return out.get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fetchesUnzipsAndCachesArResources() throws Exception {
        // The launcher agent is attached to the application before the resource manager is first
        // used.
        LauncherApplicationAgent.getInstance().attach(RuntimeEnvironment.getApplication());
        byte[] zip = zip();
        StringBuilder md5 = new StringBuilder();
        // Lowercase hex, two digits per byte, giving 32 characters for the MD5.
        for (byte b : MessageDigest.getInstance("MD5").digest(zip)) md5.append(String.format("%02x", b));
        AtomicInteger hits = new AtomicInteger();
        // A dedicated server, so that hits counts only requests for the zip.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ar.zip", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(zip);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ar.zip";
            Object[] result = fetch("ar1", url, md5.toString());
            assertNull(result[0]);
            Resource resource = ((List<Resource>) result[1]).get(0);
            // The folder name is the MD5 of the file id, so the cache location depends on the id,
            // not the URL.
            assertTrue(resource.getLocalPath().endsWith("remas" + File.separator + MD5Util.getMD5String("ar1")));
            assertTrue(new File(resource.getLocalPath(), "model/scene.json").isFile());

            fetch("ar1", url, md5.toString());
            // The second fetch of ar1 is served from the unzipped folder, so the server still
            // counts one request.
            assertEquals(1, hits.get());

            // A new id cannot come from the cache, and the wrong digest makes the whole batch
            // report DOWNLOAD_ERROR.
            assertSame(ArError.DOWNLOAD_ERROR, fetch("ar2", url, "bad")[0]);
        } finally {
            // The server is stopped even when an assertion fails, so its port and thread are
            // released.
            server.stop(0);
        }
    }
}
