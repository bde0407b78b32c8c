/*
 * Drives an upload task against a local HTTP server that records each path under /mass/upload/ in
 * calls and answers with a code-0 envelope. The init answer carries upload id u1 and the complete
 * answer carries file id F42. Before each test the server's address is set as the gateway URL, and
 * after each test it is cleared, so the task's requests reach this server. One test checks the
 * full init, part and complete sequence and the progress it reports. The other makes init answer
 * 401 and expects the task to stop with TokenExpiredException after that one call.
 */
package com.beldanex.fans.foundation.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alipay.mobile.common.transport.utils.ReadSettingServerUrl;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mediaupload.UploadParams;

/**
 * A media upload opens a session, sends the file in 1 MB parts and closes it with the
 * server's file id; an expired token stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final List<String> calls = new ArrayList<>();
    /**
     * This is volatile because the handler reads it on the server's thread. Only the init answer
     * uses it, and every other path answers 200.
     */
    private volatile int initStatus = 200;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/mass/upload/", exchange -> {
            String path = exchange.getRequestURI().toString();
            calls.add(path.substring("/mass/upload/".length()));
            exchange.getRequestBody().readAllBytes();
            String data = path.contains("init") ? "{\"uploadId\":\"u1\"}"
                    : path.contains("complete") ? "{\"fileId\":\"F42\"}" : "{}";
            byte[] body = ("{\"code\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            int status = path.contains("init") ? initStatus : 200;
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ReadSettingServerUrl.getInstance().setCustGwURL("http://localhost:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        ReadSettingServerUrl.getInstance().setCustGwURL(null);
        server.stop(0);
    }

    private File newVideo() throws Exception {
        File file = tmp.newFile("v.mp4");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // The file is 2 MB plus 512 KB, which is 2,621,440 bytes. In 1 MB parts that makes
            // three parts, the last one 512 KB.
            raf.setLength(2 * 1024 * 1024 + 512 * 1024);
        }
        return file;
    }

    @Test
    public void uploadsInPartsAndAnswersFileId() throws Exception {
        List<Integer> progress = new ArrayList<>();
        UploadTask task = new UploadTask(newVideo(), new UploadParams());
        task.setProgressListener(progress::add);
        task.init();
        task.upload();
        task.complete();

        assertEquals("F42", task.getFileId());
        // Init, three parts and complete make five calls. Index 3 is the third part, and parts are
        // numbered from 1.
        assertEquals(5, calls.size());
        assertTrue(calls.get(3).startsWith("part?uploadId=u1&partNumber=3"));
        // The last progress value must be 100 once the final part has gone out.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void expiredTokenStopsUpload() throws Exception {
        initStatus = 401;
        try {
            new UploadTask(newVideo(), new UploadParams()).init();
            fail();
        } catch (TokenExpiredException expected) {
            // Only the init request was made, because the 401 stops the task before any part is
            // sent.
            assertEquals(1, calls.size());
        }
    }
}
