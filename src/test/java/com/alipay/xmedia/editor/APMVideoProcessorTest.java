package com.alipay.xmedia.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.blox.data.BloxRect;
import com.alipay.android.phone.blox.framework.BloxRuntime;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;
import com.alipay.streammedia.mmengine.MMNativeException;
import com.alipay.streammedia.mmengine.audio.Mp3EncoderBak;
import com.beldanex.fans.basic.ActivityStackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Re-encode with watermark (a page's addWatermark call, then the steps AddWaterMarkHandler
// takes) and MP3 encoder: the Java side runs up to the native libraries, which are not
// shipped.
@RunWith(RobolectricTestRunner.class)
public class APMVideoProcessorTest {

    @Test
    public void pageWatermarkOnALocalVideoAsksTheBloxRuntimeAndAnswersError3() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStackManager.getInstance().push(activity);
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1080");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1920");
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/share.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
        List<JSONObject> answers = new CopyOnWriteArrayList<>();

        page.dispatch("addWatermark", JSONObject.parseObject("{\"resourceType\":\"video\",\"url\":\"" + clip.getPath()
                + "\",\"type\":\"AR\",\"text\":\"fan\",\"width\":1080,\"height\":1920}"), answers::add);
        for (int i = 0; i < 300 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(3, answers.get(0).getIntValue("error"));
        // The mark was built and the processor asked the runtime for its libraries.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("useAlipay")));
    }

    @Test
    public void silentClipWatermarkIsSizedOnTheShownFrameThenReachesTheNativeGraph() {
        String clip = "/sdcard/silent.mp4";
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        video.setInteger(MediaFormat.KEY_ROTATION, 90);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip), video, new byte[64]);

        try {
            new APMVideoProcessor(RuntimeEnvironment.getApplication(), clip);
            fail();
        } catch (UnsatisfiedLinkError expected) {
            // BloxRuntime's native init is the first stop without libblox.
        }
        // With the runtime taken as loaded, the processor's own steps run up to the graph.
        ReflectionHelpers.setStaticField(BloxRuntime.class, "sLoaded", true);
        try {
            APMVideoProcessor processor = new APMVideoProcessor(RuntimeEnvironment.getApplication(), clip);
            // No audio track: the handler adds empty music without the original sound first.
            processor.addMusic("", false);
            processor.addMark(0.5f, 0.9f, Bitmap.createBitmap(108, 96, Bitmap.Config.ARGB_8888));

            // The mark's size is a share of the frame as shown (rotated to 1080x1920).
            BloxRect bounds = ReflectionHelpers.getField(processor.mPasterItems.get(0), "bounds");
            assertEquals(0.1f, bounds.width, 1e-6f);
            assertEquals(0.05f, bounds.height, 1e-6f);
            try {
                processor.prepare();
                fail();
            } catch (UnsatisfiedLinkError expected) {
                // libblox's graph is where the Java side ends.
            }
        } finally {
            ReflectionHelpers.setStaticField(BloxRuntime.class, "sLoaded", false);
        }
    }

    @Test
    public void mp3EncoderWithoutItsLibraryFailsAsARuntimeError() throws Exception {
        // DynamicSo reports the missing library and goes on; the first native call is the end.
        Mp3EncoderBak.loadLibrariesOnce(null);
        try {
            new Mp3EncoderBak().audioEncoder4Mp3(new short[8], 8, new byte[64]);
            fail();
        } catch (MMNativeException e) {
            assertEquals(MMNativeException.NativeExceptionCode.RUNTIME_ERROR.getIndex(), e.getCode());
        }
    }
}
