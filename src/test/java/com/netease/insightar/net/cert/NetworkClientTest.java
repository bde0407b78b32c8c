/*
 * Drives NetworkClient against local sockets. The request helper sends one HTTP call and waits up
 * to ten seconds on a latch for the HTTP callback. The tests cover a POST echoed by an in-process
 * server, a 404, a refused port, an invalid scheme or method, and a TCP connection the server
 * closes right after accepting it.
 */
package com.netease.insightar.net.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The engine's HTTP requests go out through NetworkClient and come back on its callback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {

    private static Object[] request(String url, String method, String headers, String body) throws Exception {
        // The slots hold code, message, data and request id in the order the callback delivers
        // them. The latch makes them visible to the test thread once the callback has run.
        final Object[] result = new Object[4];
        final CountDownLatch done = new CountDownLatch(1);
        NetworkClient client = new NetworkClient(RuntimeEnvironment.getApplication());
        client.setHttpCallback((code, msg, data, requestId) -> {
            result[0] = code;
            result[1] = msg;
            result[2] = data;
            result[3] = requestId;
            done.countDown();
        });
        // Request id 42 is passed in here and asserted on each result, which shows that the id
        // comes back unchanged with the callback.
        client.requestHttp(url, method, headers, body, 42L);
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("timed out");
        }
        return result;
    }

    /** A POST carries the given headers and body; a failing status comes back with its message and no data. */
    @Test
    public void postSendsHeadersAndBodyAndErrorsCarryStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The echo handler replies with the X-Token header, a colon and the request body, so
            // one string checks that both reached the server: t1 and {"a":1} give t1:{"a":1}.
            byte[] out = (ex.getRequestHeaders().getFirst("X-Token") + ":" + in).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Headers are given as a JSON object string; the echoed t1 shows that its key was sent
            // as a request header.
            Object[] ok = request(base + "/echo", "POST", "{\"X-Token\":\"t1\"}", "{\"a\":1}");
            assertEquals(200, ok[0]);
            assertEquals("t1:{\"a\":1}", ok[2]);
            assertEquals(42L, ok[3]);

            // No context is bound at /none, so the server answers 404. The client reports that
            // status and the reason phrase Not Found, with null data.
            Object[] missing = request(base + "/none", "GET", null, null);
            assertEquals(404, missing[0]);
            assertEquals("Not Found", missing[1]);
            assertNull(missing[2]);
        } finally {
            server.stop(0);
        }
    }

    /** A request to a host that refuses the connection still comes back, as a failure. */
    @Test
    public void unreachableHostIsReported() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once leaves a local port with nothing
        // listening, so the connect is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Object[] failed = request("http://127.0.0.1:" + port + "/echo", "GET", null, null);
        // The transport failure comes back as code -1 with null data, and the request id is still
        // 42.
        assertEquals(-1, failed[0]);
        assertNull(failed[2]);
        assertEquals(42L, failed[3]);
    }

    /** A URL or method that cannot be sent comes back as a failure too. */
    @Test
    public void badUrlOrMethodIsReported() throws Exception {
        // htp is no known URL scheme and FETCH is no HTTP method. Both come back through the
        // callback as -1.
        assertEquals(-1, request("htp://127.0.0.1/echo", "GET", null, null)[0]);
        assertEquals(-1, request("http://127.0.0.1/echo", "FETCH", null, null)[0]);
    }

    /** A connection that the server drops is reported once, and no empty data is delivered. */
    @Test
    public void droppedConnectionIsReportedOnce() throws Exception {
        // A thread-safe list, because TCP callbacks run off the test thread while the test reads
        // the list at the end.
        List<String> events = new CopyOnWriteArrayList<>();
        CountDownLatch failed = new CountDownLatch(1);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NetworkClient client = new NetworkClient(RuntimeEnvironment.getApplication());
            client.setTcpCallback(new NetworkClient.TcpCallback() {
                @Override
                public void onTcpError(int code, String msg, long requestId) {
                    events.add("error " + code);
                    if (code == -1) {
                        failed.countDown();
                    }
                }

                @Override
                public void onTcpData(byte[] data, long requestId) {
                    events.add("data " + (data == null ? null : data.length));
                }
            });
            client.connectTcp("127.0.0.1", server.getLocalPort(), 7L);
            // Accepts the single connection and closes it at once, so the client sees the
            // connection dropped by the server.
            server.accept().close();
            assertTrue(failed.await(10, TimeUnit.SECONDS));
            // The extra 300 ms lets any late callback arrive before the list is checked, so a
            // second failure or a stray data event would show up.
            Thread.sleep(300);
        }
        // Expects exactly an error with code 1, then one with -1, and no data event of any length,
        // not even a null one.
        assertEquals(Arrays.asList("error 1", "error -1"), events);
    }
}
