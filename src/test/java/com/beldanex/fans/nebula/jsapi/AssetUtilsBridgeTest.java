/*
 * Runs the assetUtils bridge on generated images, missing videos and a locally served material,
 * reading the answer's data and the files it produced. Each call sets up the application, a new
 * activity and page, dispatches one request and polls the main looper until an answer arrives from
 * the pipeline's background work. The tests check crop size and format, the error codes of failing
 * steps, and how the material is fetched and cached.
 */
package com.beldanex.fans.nebula.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.utils.MD5Util;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.remas.RemasTestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A page's assetUtils call runs the app's media pipeline (UgcCastImpl): image crop,
 * video re-encode (VideoProcessBuilder to MediaProcess), PAG video generation (VideoGenerator)
 * and adding a video onto a served image.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetUtilsBridgeTest {
    /**
     * All inputs are written to the app's cache directory; file names repeat, so each call
     * overwrites the previous input.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    private JSONObject call(String params) throws Exception {
        // BaseUtil is given the application on every call, before the page is built, since the
        // pipeline runs through it.
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://app.example/www/cast.html");
        H5Bundle h5Bundle = new H5Bundle();
        h5Bundle.setParams(bundle);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, h5Bundle);
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        page.dispatch("assetUtils", JSONObject.parseObject(params), answers::add);
        // Polls at most 500 times with 10 ms sleeps, about 5 seconds, idling the main looper so
        // posted answers are delivered.
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If no answer came in time the list is empty and get(0) throws, failing the test.
        return answers.get(0);
    }

    /**
     * Writes a 40 by 20 PNG and returns its path for use as a resource url.
     */
    private String image() throws Exception {
        File input = new File(dir, "in.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return input.getPath();
    }

    /** The crop is written as a JPEG; the PAG renderer is absent, so no share video comes back. */
    @Test
    public void imageIsCroppedAndAFailedGenerationLeavesNoShareVideo() throws Exception {
        JSONObject answer = call("{\"id\":\"c1\",\"resources\":[{\"id\":\"r1\",\"type\":\"image\",\"url\":\"" + image()
                + "\",\"actions\":[{\"action\":\"processImage\",\"imageQuality\":0.9,\"cropRect\":{\"x\":20,\"w\":20,\"h\":20}},"
                + "{\"action\":\"generateVideo\",\"index\":0}]}],"
                + "\"pagResource\":{\"videoTemplateUrl\":\"" + dir + "/t.pag\"}}");

        JSONObject data = answer.getJSONObject("data");
        // Code 0 comes back although video generation failed, so a failed generation does not fail
        // the whole call.
        assertEquals(0, data.getIntValue("code"));
        assertNull(data.get("shareVideo"));
        String cropped = data.getJSONArray("resources").getJSONObject(0).getString("processedUrl");
        assertTrue(cropped.endsWith(".jpg"));
        Bitmap result = BitmapFactory.decodeFile(cropped);
        // With x 20, w 20 and h 20, and y left out, the crop covers the right half of the 40 by 20
        // input, giving 20 by 20.
        assertEquals(20, result.getWidth());
        assertEquals(20, result.getHeight());
    }

    /**
     * A crop outside the image fails the image step; a missing video fails the video step (500).
     * (The image step's own code 400 does not reach the page: its job's failure cancels the call
     * first, so the page gets the default error.)
     */
    @Test
    public void failedStepsReachThePageWithTheirCodes() throws Exception {
        // x 50 starts past the input's 40 pixel width, so the crop cannot fit.
        JSONObject image = call("{\"resources\":[{\"id\":\"r1\",\"type\":\"image\",\"url\":\"" + image()
                + "\",\"actions\":[{\"action\":\"processImage\",\"cropRect\":{\"x\":50,\"w\":10,\"h\":20}}]}]}");
        JSONObject video = call("{\"resources\":[{\"id\":\"v1\",\"type\":\"video\",\"url\":\"" + dir
                + "/none.mp4\",\"actions\":[{\"action\":\"processVideo\",\"videoQuality\":\"HIGH\"}]}]}");

        // Only a non-zero error is asserted, because the page gets a default code rather than the
        // step's own.
        assertNotEquals(0, image.getIntValue("error"));
        assertEquals(500, video.getIntValue("error"));
        // The message is also the assertion's failure text, so a mismatch shows what was actually
        // returned.
        assertTrue(video.getString("errorMessage"), video.getString("errorMessage").contains("video not exist"));
    }

    /** The material has no digest; it is fetched once into the resource cache as the image itself. */
    @Test
    public void addVideoToImageFetchesItsMaterial() throws Exception {
        // The generated PNG's bytes are what the local server returns for the material path.
        byte[] png = Files.readAllBytes(new File(image()).toPath());
        try (RemasTestServer server = new RemasTestServer(Map.of("/bg.png", png), false)) {
            String url = server.url("/bg.png");
            JSONObject answer = call("{\"resources\":[{\"id\":\"v1\",\"type\":\"video\",\"url\":\"" + dir
                    + "/none.mp4\",\"actions\":[{\"action\":\"addVideoToImage\",\"cropRect\":{\"w\":20,\"h\":10},"
                    + "\"materialUrl\":\"" + url + "\"}]}]}");

            assertEquals(0, answer.getJSONObject("data").getIntValue("code"));
            // One hit shows the material was downloaded once for the call.
            assertEquals(1, server.hits("/bg.png"));
            // The cached file sits under remas in the files directory, named by the MD5 string of
            // the url's MD5 string.
            File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "remas/" + MD5Util.getMD5String(MD5Util.getMD5String(url)));
            // A width of 40 shows the cached file is the served PNG itself, not a crop or
            // re-encode.
            assertEquals(40, BitmapFactory.decodeFile(local.getPath()).getWidth());
        }
    }
}
