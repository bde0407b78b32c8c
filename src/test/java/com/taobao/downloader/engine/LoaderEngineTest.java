/*
 * Simulates a resumed download. A temp file holding the first 8 of 20 bytes sits in the cache
 * folder, named by the MD5 of the request's unique key. A local server answers the Range request
 * with 206 and the remaining bytes. The test checks that the engine asks from byte 8, writes all
 * 20 bytes under the final name, records a total size of 20 and disconnects once.
 */
package com.taobao.downloader.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.impl.DefaultHurlNetConnection;
import com.taobao.downloader.util.Md5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/** The downloader engine resumes a partial temp file with a Range request and checks the result's size. */
@RunWith(RobolectricTestRunner.class)
public class LoaderEngineTest {

    /** Counts how often the engine closes its connection. */
    public static class CountingConnection extends DefaultHurlNetConnection {
        /**
         * Static because the request carries only the connection class, so the count must live
         * outside any instance the engine creates.
         */
        static int disconnects;

        @Override
        public void disconnect() {
            disconnects++;
            super.disconnect();
        }
    }

    @Test
    public void resumedDownloadWithSizeCheckKeepsTheBytesOnDiskAndFinishes() throws Exception {
        byte[] body = "0123456789abcdefghij".getBytes();
        String[] range = {null};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            range[0] = exchange.getRequestHeaders().getFirst("Range");
            // The header has the form bytes=8-, so a substring from 6 to length - 1 cuts out the
            // start offset, 8.
            int from = Integer.parseInt(range[0].substring(6, range[0].length() - 1));
            // For a start of 8, the reply is Content-Range bytes 8-19/20 with a 12-byte body.
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            exchange.sendResponseHeaders(206, body.length - from);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body, from, body.length - from);
            }
        });
        server.start();
        try {
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "loader");
            dir.mkdirs();
            Request req = new Request();
            req.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin";
            req.cachePath = dir.getAbsolutePath();
            req.name = "f.bin";
            req.netConnection = CountingConnection.class;
            // Size checking is on, so the finished file is held to the total size, 20 bytes here.
            req.setAutoCheckSize(true);
            // 8 bytes are left on disk by an earlier, interrupted run.
            Files.write(new File(dir, Md5Util.computeMD5(req.getUniqueKey()) + ".temp").toPath(), Arrays.copyOf(body, 8));

            new LoaderEngine().performRequest(req);

            // The Range header must start right after the 8 bytes already on disk, and the final
            // file must be the whole 20-byte body.
            assertEquals("bytes=8-", range[0]);
            assertArrayEquals(body, Files.readAllBytes(new File(dir, "f.bin").toPath()));
            assertEquals(body.length, req.getResponse().totalSize);
            assertEquals(1, CountingConnection.disconnects);
        } finally {
            server.stop(0);
        }
    }
}
