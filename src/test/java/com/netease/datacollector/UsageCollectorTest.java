package com.netease.datacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.insightar.core.ArConfig;
import com.netease.insightar.core.ArDataManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

@RunWith(RobolectricTestRunner.class)
public class UsageCollectorTest {

    /** A local collector that queues each posted body; the tracker's upload url points at it. */
    private static HttpServer startCollector(BlockingQueue<String> posts) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ai/da", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                posts.add(out.toString(StandardCharsets.UTF_8.name()));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("datacollector.upload.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/ai/da");
        return server;
    }

    /** The SDK's start stores its "open" event, and the last screen's end uploads the batch. */
    @Test
    public void sdkStartEventIsStoredAndUploadedOnFlush() throws Exception {
        BlockingQueue<String> posts = new ArrayBlockingQueue<>(4);
        HttpServer server = startCollector(posts);
        try {
            Application app = RuntimeEnvironment.getApplication();
            ArConfig.getInstance().setHttpApiDomain("https://ar.example");
            // The app has started the SDK offline (statistics off), and other tests' screens may still
            // hold views: the SDK starts afresh with a service domain.
            Field instance = ArDataManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            ArDataManager.getInstance().initInsightAr(app, "YOUR_AR_APP_KEY", "secret", false);
            ShadowLooper.idleMainLooper();

            ArDataManager.getInstance().onContextDestroy(app);
            ShadowLooper.idleMainLooper();

            String body = posts.poll(10, TimeUnit.SECONDS);
            assertTrue(body, body.contains("\"appKey\":\"YOUR_AR_APP_KEY\"")
                    && body.contains("\"category\":\"ar_open_success\""));
        } finally {
            ArConfig.getInstance().setHttpApiDomain(null);
            System.clearProperty("datacollector.upload.url");
            server.stop(0);
        }
    }

    /** Events are stored and uploaded on the tracker's own thread, and quotes or apostrophes keep the batch valid JSON. */
    @Test
    public void eventWithQuotesIsUploadedAsValidJsonWithoutTheUiThread() throws Exception {
        BlockingQueue<String> posts = new ArrayBlockingQueue<>(4);
        HttpServer server = startCollector(posts);
        try {
            DataTracker tracker = new DataTracker(RuntimeEnvironment.getApplication(), "key", "2.7.1", "Quotes");
            tracker.trackEvent("it's", "say \"hi\"", "Tom's", Collections.singletonMap("pid", "O'Neil"));
            tracker.flush();

            // The main looper is not idled: the tracker must not need the UI thread.
            String body = posts.poll(10, TimeUnit.SECONDS);
            JsonObject event = (JsonObject) ((JsonArray) ((JsonObject) Json.Default.parseToJsonElement(body))
                    .get("events")).get(0);
            assertEquals("it's", ((JsonPrimitive) event.get("eventId")).getContent());
            assertEquals("say \"hi\"", ((JsonPrimitive) event.get("category")).getContent());
            assertEquals("Tom's", ((JsonPrimitive) event.get("label")).getContent());
            assertEquals("O'Neil", ((JsonPrimitive) ((JsonObject) event.get("attributes")).get("pid")).getContent());
        } finally {
            System.clearProperty("datacollector.upload.url");
            server.stop(0);
        }
    }
}
