/*
 * Asks, through the page bridge call supportVideoProcessor, whether an H.264 encoder is available,
 * and waits for the answer on the main looper. It then creates an encoder for an odd frame size
 * and reads back the input format to check the size, profile, bit-rate mode, bit rate and frame
 * rate chosen, and that the encoder's error log stayed empty.
 */
package com.beldanex.fans.biz.aigc.pag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebulacore.core.H5PageImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The H.264 encoder probe, as a page asks it (supportVideoProcessor), and the encoder the
 * PAG export and the re-encode take, against the platform's codecs (Robolectric's MediaCodec
 * accepts any AVC configuration).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEncoderConfigTest {
    @Test
    public void probeAnswersAndEncoderGetsTheRichestSetupAtAnEvenSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("url", "https://app.example/www/cast.html");
        H5Bundle bundle = new H5Bundle();
        bundle.setParams(params);
        H5PageImpl page = (H5PageImpl) H5ServiceUtils.getH5Service().createPage(activity, bundle);
        // An AtomicReference lets the callback set the answer once and the wait loop see it.
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        page.dispatch("supportVideoProcessor", new JSONObject(), answer::set);
        // The probe runs off the main thread and answers on it
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The answer data is expected to report support as true.
        assertTrue(answer.get().getJSONObject("data").getBooleanValue("support"));

        // Odd dimensions 1081 by 1921 are expected to come out even as 1080 by 1920.
        MediaCodec codec = MediaEncoderConfig.INSTANCE.createCodec(1081, 1921);
        assertNotNull(codec);
        MediaFormat format = codec.getInputFormat();
        assertEquals(1080, format.getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(1920, format.getInteger(MediaFormat.KEY_HEIGHT));
        // The expected setup is High profile with constant-quality bit-rate mode.
        assertEquals(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, format.getInteger(MediaFormat.KEY_PROFILE));
        assertEquals(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ, format.getInteger(MediaFormat.KEY_BITRATE_MODE));
        // Bit rate is width times height times 3 at the even size: 1080 × 1920 × 3 = 6,220,800.
        assertEquals(1080 * 1920 * 3, format.getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(30, format.getInteger(MediaFormat.KEY_FRAME_RATE));
        // The codec is released before the error log is checked, and the log is expected to be
        // empty for this setup.
        codec.release();
        assertTrue(MediaEncoderConfig.INSTANCE.getErrorLog().isEmpty());
    }
}
