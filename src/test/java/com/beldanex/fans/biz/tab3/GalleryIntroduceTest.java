/*
 * These tests open the gallery title editor and submit it against a local HTTP server that stands
 * in for the mobile gateway. The server stores each request body and replies with whatever answer
 * holds at that moment. The editor is launched through its companion start method with a callback
 * that stores the saved type and value in submitted. The tests then check what was sent, what came
 * back to the callback and whether the page finishes.
 */
package com.beldanex.fans.biz.tab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.alibaba.fastjson.JSONArray;
import com.beldanex.base.ApprovalStatus;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import model.TextValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The gallery's title is edited, saved through the gateway and handed back with its review state. */
@RunWith(RobolectricTestRunner.class)
public class GalleryIntroduceTest {
    /**
     * A new server is created for each test and stopped after it.
     */
    private HttpServer gateway;
    /**
     * Written on the test thread and read on the server's thread, so it is volatile; it must be
     * set before the submit click.
     */
    private volatile String answer;
    private volatile String requestBody;
    /**
     * Holds the type and the value passed to the editor's callback; it stays null when the
     * callback never runs.
     */
    private final Object[] submitted = new Object[2];

    @Before
    public void startGateway() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back for the URL.
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        gateway.start();
        // The test relies on the app's gateway client taking its address from this property.
        System.setProperty("mobilegw.url", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
    }

    @After
    public void stopGateway() {
        gateway.stop(0);
        System.clearProperty("mobilegw.url");
    }

    /**
     * The start call only fires an intent from the host, so the editor is then built from that
     * started intent, which carries the title and the callback setup.
     */
    private ActivityController<GalleryIntroduceActivity> open() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GalleryIntroduceActivity.Companion.start(host, "title", "Old hall",
                (type, data, title, text) -> {
                    submitted[0] = type;
                    submitted[1] = data;
                });
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(GalleryIntroduceActivity.class, started).setup();
    }

    private void submit(GalleryIntroduceActivity activity, String text) throws Exception {
        EditText input = activity.findViewById(com.beldanex.fans.R.id.contentInput);
        input.setText(text);
        activity.findViewById(com.beldanex.fans.R.id.submitButton).performClick();
        // Waits up to about 2 s for the request to reach the server, then runs the main looper 50
        // times with short sleeps so the reply's result can be posted back.
        for (int i = 0; i < 100 && requestBody == null; i++) Thread.sleep(20);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void savedTitleGoesBackWithItsReviewState() throws Exception {
        answer = "{\"bizStatusCode\":10000,\"editSuccess\":true,\"title\":\"Spring hall\",\"titleInAuditing\":true}";
        GalleryIntroduceActivity activity = open().get();
        assertEquals("Old hall", ((EditText) activity.findViewById(com.beldanex.fans.R.id.contentInput)).getText().toString());

        submit(activity, "Spring hall");

        // The request body is a JSON array whose first element holds the new title.
        assertEquals("Spring hall", JSONArray.parseArray(requestBody).getJSONObject(0).getString("title"));
        assertEquals("title", submitted[0]);
        TextValue<?> saved = (TextValue<?>) submitted[1];
        assertEquals("Spring hall", saved.getValue());
        // titleInAuditing true in the reply comes back as the APPROVING status.
        assertEquals(ApprovalStatus.APPROVING, saved.getStatus());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rejectedTitleKeepsThePageOpen() throws Exception {
        answer = "{\"bizStatusCode\":10000,\"editSuccess\":false,\"toastTitle\":\"Not allowed\",\"toastText\":\"Try another\"}";
        GalleryIntroduceActivity activity = open().get();

        submit(activity, "Bad word");

        assertFalse(activity.isFinishing());
        // With editSuccess false, the callback is never called and the page stays open.
        assertNull(submitted[1]);
    }
}
