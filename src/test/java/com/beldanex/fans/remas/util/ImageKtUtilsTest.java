/*
 * One local HttpServer plays three roles. Requests with an Operation-Type header are gateway RPCs,
 * paths under /mass/upload/ are upload steps, and every other path returns a 4×4 PNG.
 * ReadSettingServerUrl points the gateway at this server and is reset to null in finally. The test
 * uploads an 8×8 bitmap through ImageKtUtils.uploadImage and polls the main looper until the
 * callback delivers a bitmap. It then checks that the bitmap is the 4×4 one and that the mark
 * request carried the uploaded file id.
 */
package com.beldanex.fans.remas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.activity.ComponentActivity;

import com.alipay.mobile.common.transport.utils.ReadSettingServerUrl;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/**
 * A watermarked image (as AddWaterMarkHandler hands it over) is saved, uploaded to the media
 * cloud, marked by the server (genAigcMarkImg with the upload's file id) and comes back as the
 * marked bitmap. One server on this machine plays gateway, upload service and image host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageKtUtilsTest {

    @Test
    public void uploadedImageComesBackMarked() throws Exception {
        // Every non-RPC, non-upload path returns this 4×4 PNG, including marked.png, so a width of
        // 4 tells the marked result apart from the 8×8 input.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, String> rpcBodies = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", exchange -> {
            String op = exchange.getRequestHeaders().getFirst("Operation-Type");
            String path = exchange.getRequestURI().getPath();
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body;
            if (op != null) {
                // Each RPC request body is kept under the last dot-separated part of its operation
                // type; for example "a.b.genAigcMarkImg" is stored as "genAigcMarkImg".
                rpcBodies.put(op.substring(op.lastIndexOf('.') + 1), request);
                // getClientUploadParameters gets a token. Every other operation gets a
                // markImageUrl that points back to this server's marked.png.
                body = (op.endsWith("getClientUploadParameters") ? "{\"success\":true,\"massToken\":\"t1\"}"
                        : "{\"success\":true,\"markImageUrl\":\"" + base + "marked.png\"}").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/mass/upload/")) {
                // The init step gets uploadId u1 and the complete step gets fileId F1; any other
                // upload step gets an empty data object. All of them are wrapped with code 0.
                String data = path.contains("init") ? "{\"uploadId\":\"u1\"}" : path.contains("complete") ? "{\"fileId\":\"F1\"}" : "{}";
                body = ("{\"code\":0,\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
            } else {
                body = png.toByteArray();
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // From here on, all gateway calls go to the local server; finally restores the setting
        // whatever the outcome.
        ReadSettingServerUrl.getInstance().setCustGwURL(base);
        try {
            ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
            ImageKtUtils.ImageInfo info = new ImageKtUtils.ImageInfo(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            info.setContentId("c1");
            info.setPath(new File(activity.getCacheDir(), "w.jpg").getPath());
            AtomicReference<Bitmap> marked = new AtomicReference<>();
            ImageKtUtils.uploadImage(activity, info, bitmap -> {
                marked.set(bitmap);
                return Unit.INSTANCE;
            });
            // Sleeping between idles gives the server thread and any background work time to run.
            // The loop ends when the callback delivers a bitmap or after 15 s.
            long end = System.currentTimeMillis() + 15_000;
            while (marked.get() == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertNotNull(marked.get());
            assertEquals(4, marked.get().getWidth());
            // F1 is only ever sent by the upload's complete step, so finding it in the mark
            // request shows the file id reached genAigcMarkImg.
            assertTrue(rpcBodies.get("genAigcMarkImg").contains("F1"));
        } finally {
            ReadSettingServerUrl.getInstance().setCustGwURL(null);
            server.stop(0);
        }
    }
}
