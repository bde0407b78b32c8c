package com.netease.datacollector;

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
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UsageCollectorTest {

    /** OS07: the SDK's start stores its "open" event, and the last screen's end uploads the batch. */
    @Test
    public void sdkStartEventIsStoredAndUploadedOnFlush() throws Exception {
        BlockingQueue<String> posts = new ArrayBlockingQueue<>(4);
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
}
