/*
 * Drives each base-layer action through one page screen and checks the JSON answer the page gets
 * back. The call helper clears the shared answers list, dispatches the action with its parsed
 * params, then alternates short sleeps with main-looper idling until an answer arrives. That
 * catches handlers that answer at once, on a worker thread, or by posting back to the main thread.
 * Tests that swap the ConfigService or set the multimedia.url property put them back in finally
 * blocks, because the micro-application context and system properties outlive a single test. The
 * permission tests dispatch directly and then feed a permission result into the same activity by
 * hand.
 */
package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.uicontroller.FansPhotoPreviewActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base-layer JS APIs as a page calls them: through the JsapiPlugin that FansApplication registers at
 * start, in the H5 container's page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseLayerBridgeTest {

    /**
     * Filled by the page's callback. It is a copy-on-write list because some answers are added
     * from a worker thread while the test thread polls isEmpty and reads index 0.
     */
    private final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    private H5Activity page;

    /**
     * Builds the H5Activity on first use and keeps it, so later calls and the permission checks
     * work on the same screen. JUnit makes a new test instance for each test method, so no
     * activity is shared between tests.
     */
    private H5PageImpl page() {
        if (page == null) {
            Intent intent = new Intent().putExtra("url", "https://app.example/www/index.html");
            // setup() takes the activity through create, start and resume, so the container has
            // built its page before getH5Page is read.
            page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        }
        return (H5PageImpl) page.getH5Page();
    }

    /**
     * Returns only the first answer. The list is cleared first so an answer left from an earlier
     * call in the same test is never read as this one's.
     */
    private JSONObject call(String action, String params) throws InterruptedException {
        answers.clear();
        page().dispatch(action, JSONObject.parseObject(params), answers::add);
        // some actions answer from a worker thread
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            // Polls up to 500 times with 10 ms sleeps, about five seconds. Idling the main looper
            // on each round runs callbacks a handler posts back to the main thread. If nothing
            // arrives, answers.get(0) throws and the test fails.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(0);
    }

    /** The 3D downgrade flag is 1 only where this device's model is listed for the page's workspace. */
    @Test
    public void downgradeFollowsTheWorkspaceModelList() throws Exception {
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        // The service already in place is kept so the finally block can register it again, because
        // the context is shared across tests.
        ConfigService original = context.findServiceByInterface(ConfigService.class.getName());
        context.registerService(ConfigService.class.getName(), new ConfigService() {
            @Override
            public String getConfig(String key) {
                // Only the downgrade key gets a value. It pairs scenario 100 with this device's
                // Build.MODEL and scenario 200 with a different model, so the two calls below take
                // opposite branches.
                return "android_web_3d_downgrade_config".equals(key) ? "100:" + Build.MODEL + ";200:other" : null;
            }
        });
        try {
            // Scenario 100 lists Build.MODEL and gives result 1; scenario 200 lists only another
            // model and gives 0.
            assertEquals(1, call("getDowngradeResult", "{\"scenario\":\"100\"}").getJSONObject("data").getIntValue("result"));
            assertEquals(0, call("getDowngradeResult", "{\"scenario\":\"200\"}").getJSONObject("data").getIntValue("result"));
        } finally {
            context.registerService(ConfigService.class.getName(), original);
        }
    }

    /** payOrder hands the order to the Alipay SDK; without Alipay the payment ends cancelled (6001). */
    @Test
    public void payOrderEndsCancelledWithoutAlipay() throws Exception {
        // An orderStr is present, so the order goes to payment and ends in 6001. The second call
        // has no orderStr and is answered with error 2.
        JSONObject paid = call("payOrder", "{\"orderStr\":\"app_id=1&biz_content=x\"}");
        assertEquals(6001, paid.getIntValue("error"));
        assertEquals(2, call("payOrder", "{\"other\":1}").getIntValue("error"));
    }

    /** downloadImage answers a local image as Base64 data and refuses a path that climbs out of its folder. */
    @Test
    public void downloadImageAnswersDataAndRefusesClimbingPaths() throws Exception {
        // Local images are read from a multimedia folder in the app cache. Writing a PNG there
        // gives downloadImage a real file to encode.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "multimedia");
        dir.mkdirs();
        File png = new File(dir, "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 bitmap compressed to PNG makes a non-empty file, so a decoded length above
            // zero shows the file's bytes were answered.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String data = call("downloadImage", "{\"multimediaID\":\"" + png.getPath() + "\"}").getString("data");
        assertTrue(Base64.decode(data, Base64.NO_WRAP).length > 0);

        // The path starts inside the folder, but its .. segment resolves one level up to the cache
        // directory, so it must be answered FORBIDDEN rather than read.
        String outside = dir.getPath() + "/../a.png";
        assertEquals("FORBIDDEN", call("downloadImage", "{\"multimediaID\":\"" + outside + "\"}").getString("errorMessage"));
        // An empty data string passed to uploadImage is answered INVALID_PARAM.
        assertEquals("INVALID_PARAM", call("uploadImage", "{\"data\":\"\"}").getString("errorMessage"));
    }

    /**
     * uploadImage posts local images to the multimedia server (the multimedia.url setting) and
     * answers the id and url it gave; downloadImage of such an id answers the served image; server
     * errors reach the page as errors.
     */
    @Test
    public void imagesGoToAndComeFromTheMultimediaServer() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "multimedia");
        dir.mkdirs();
        // Both files get the same 30x20 PNG bytes, so each upload can only be told apart by the
        // filename in its multipart body.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        for (String name : new String[]{"a.png", "b.png"}) {
            Files.write(new File(dir, name).toPath(), png.toByteArray());
        }
        List<String> uploads = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back below to build
        // multimedia.url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each POST is recorded and answered with an id and url numbered by the upload count: the
        // first upload gets id1, the second id2. A GET for /file/id2 returns the PNG bytes. Any
        // other request gets an empty body.
        server.createContext("/", exchange -> {
            byte[] body = new byte[0];
            if ("POST".equals(exchange.getRequestMethod())) {
                // ISO_8859_1 maps each byte to exactly one char, so the binary multipart body
                // becomes a string that can be searched for its filename header.
                uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
                body = ("{\"id\":\"id" + uploads.size() + "\",\"url\":\"http://cdn.example/" + uploads.size() + "\"}").getBytes();
            } else if (exchange.getRequestURI().getPath().equals("/file/id2")) {
                body = png.toByteArray();
            }
            // The status is 500 once more than two uploads have arrived, or whenever the body is
            // empty, so a GET for an unknown id fails. The length -1 tells HttpServer that no body
            // follows.
            exchange.sendResponseHeaders(uploads.size() > 2 || body.length == 0 ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The server's address is given to the app through this property; it is cleared in finally
        // so later tests see no server.
        System.setProperty("multimedia.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            for (String name : new String[]{"a.png", "b.png"}) {
                // After each upload the count names the expected answer: a.png gives id1 with url
                // 1, and b.png gives id2 with url 2.
                JSONObject up = call("uploadImage", "{\"dataType\":\"fileURL\",\"data\":\"file://" + dir + "/" + name + "\"}");
                assertEquals("id" + uploads.size(), up.getString("multimediaID"));
                assertEquals("http://cdn.example/" + uploads.size(), up.getString("publicUrl"));
                assertTrue(uploads.get(uploads.size() - 1).contains("filename=\"" + name + "\""));
            }
            // id2 is the only id the server serves an image for, so a decoded width of 30 shows
            // that the served PNG came back.
            byte[] data = Base64.decode(call("downloadImage", "{\"multimediaID\":\"id2\"}").getString("data"), Base64.NO_WRAP);
            assertEquals(30, BitmapFactory.decodeByteArray(data, 0, data.length).getWidth());
            // No route exists for "nothing", so the server answers 500 and the page gets error 1.
            assertEquals(1, call("downloadImage", "{\"multimediaID\":\"nothing\"}").getIntValue("error"));
            assertEquals(1, call("uploadImage", "{\"dataType\":\"fileURL\",\"data\":\"" + dir + "/a.png\"}").getIntValue("error"));
        } finally {
            System.clearProperty("multimedia.url");
            server.stop(0);
        }
    }

    /** previewPicture opens the app's photo browser at the asked position, with dots for several photos. */
    @Test
    public void previewPictureOpensThePhotoBrowser() throws Exception {
        // imageUrls is a JSON array encoded as a string, and index 1 picks the second of the two
        // urls.
        assertEquals(0, call("previewPicture", "{\"imageUrls\":\"[\\\"https://cdn.example/1.jpg\\\",\\\"https://cdn.example/2.jpg\\\"]\",\"index\":1}")
                .getIntValue("error"));
        // The shadow records the intent the page screen started, so the browser screen is checked
        // without being launched.
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(FansPhotoPreviewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(1, browser.getIntExtra("previewPosition", -1));
        // Two photos turn the dot indicator on.
        assertTrue(browser.getBooleanExtra("showDotIndicator", false));
    }

    /** With the new audio path off, multi-audio calls go to the page's sound pool; a play without url is refused. */
    @Test
    public void multiAudioWithoutUrlIsRefusedAndStopAnswersOk() throws Exception {
        // A play call with loop but no url is answered with error 2.
        assertEquals(2, call("playMultiAudio", "{\"loop\":true}").getIntValue("error"));
        // Stopping a url answers error 0 with data.success true.
        JSONObject stopped = call("stopMultiAudio", "{\"url\":\"https://cdn.example/a.mp3\"}");
        assertEquals(0, stopped.getIntValue("error"));
        assertTrue(stopped.getJSONObject("data").getBooleanValue("success"));
    }

    /** selectImage with an empty source type list is refused once storage is granted. */
    @Test
    public void selectImageWithoutSourceTypeIsRefused() throws Exception {
        // Dispatched directly, not through call, because the answer only comes after the
        // permission result that the test delivers itself on the next lines.
        page().dispatch("selectImage", JSONObject.parseObject("{\"sourceType\":[]}"), answers::add);
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        // A grant for the asked permission is passed back with request code 0; after it, the empty
        // sourceType list is answered with error 2.
        page.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, answers.get(0).getIntValue("error"));
    }

    /** saveImage without storage permission asks for it through the app's permission helper; a refusal answers the page with an error. */
    @Test
    public void saveImageAsksForStorageAndReportsRefusal() throws Exception {
        // No answer may come before the permission result, which the isEmpty check below confirms.
        page().dispatch("saveImage", JSONObject.parseObject("{\"imageUrl\":\"https://cdn.example/a.png\"}"), answers::add);
        String[] asked = shadowOf(page).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertTrue(answers.isEmpty());
        // The denial is delivered with request code 273 and must end in a non-zero error.
        page.onRequestPermissionsResult(273, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(answers.get(0).getIntValue("error") != 0);
    }

    /** A picture that cannot be saved is answered with the save error, not as saved. */
    @Test
    public void saveImageThatFailsIsReportedAsFailure() throws Exception {
        // Granting storage first skips the permission request, so the call goes straight to
        // saving. The file was never written, and the answer is error 21.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        assertEquals(21, call("saveImage", "{\"imageUrl\":\"file://" + missing + "\"}").getIntValue("error"));
    }
}
