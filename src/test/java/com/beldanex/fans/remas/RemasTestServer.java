package com.beldanex.fans.remas;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A tiny HTTP server on 127.0.0.1 for the remas tests: serves fixed bodies (strings or bytes) by
 * path with an ETag (answering 304 to a matching If-None-Match) and counts the requests per path.
 * Over https it uses a certificate made by keytool, which HttpsURLConnection trusts until close.
 */
public final class RemasTestServer implements AutoCloseable {
    /**
     * Concurrent, because the server's handler threads increment counts while the test thread
     * reads them.
     */
    final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final HttpServer server;
    /**
     * Captured at construction, before ssl() replaces the process default, so close() can restore
     * it.
     */
    private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();

    RemasTestServer(Map<String, String> bodies) throws IOException {
        this(bodies, false);
    }

    public RemasTestServer(Map<String, ?> bodies, boolean https) throws IOException {
        // Port 0 lets the OS pick a free port; url() reads back the one actually bound.
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        server = https ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
        if (https) ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl()));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counting happens before the body lookup, so 404 and 304 requests count too.
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            Object body = bodies.get(path);
            if (body == null) {
                // A length of -1 sends headers with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Byte arrays are served as they are; any other value is sent as its UTF-8 text.
            byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
            // The tag depends only on the body's bytes, so the same body always gets the same
            // quoted hex tag.
            String eTag = "\"" + Integer.toHexString(Arrays.hashCode(bytes)) + "\"";
            exchange.getResponseHeaders().add("ETag", eTag);
            // Only the first If-None-Match value is compared, as an exact string including the
            // quotes.
            if (eTag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
    }

    private static SSLContext ssl() throws IOException {
        // The temporary name is reserved and then deleted, so keytool creates a new store there
        // instead of finding an empty file.
        File store = File.createTempFile("remas", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] pass = "remas1".toCharArray();
        try {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "remas1").inheritIO().start().waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust manager is built from the same keystore, so the self-signed certificate is
            // trusted.
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            // This changes the default for every HttpsURLConnection in the JVM until close() runs.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public String url(String path) {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * A path that was never requested reports 0.
     */
    public int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    /** Runs the main looper until the latch opens (callbacks are posted to the main thread). */
    static void await(CountDownLatch latch) throws InterruptedException {
        // It fails with "timed out" after about 10 seconds, checking the latch every 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
        // One last idle runs any work posted to the main thread around the moment the latch
        // opened.
        ShadowLooper.idleMainLooper();
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
    }
}
