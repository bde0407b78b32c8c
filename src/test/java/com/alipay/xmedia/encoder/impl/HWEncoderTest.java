/*
 * Initialises an HWEncoder for type 1 with only the type set, then reads its private MediaCodec to
 * check the configured input color format.
 */
package com.alipay.xmedia.encoder.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.alipay.xmedia.encoder.EncodeParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HWEncoderTest {

    @Test
    public void videoWithoutSurfaceIsConfiguredForYuvBuffers() {
        HWEncoder encoder = new HWEncoder();
        assertTrue(encoder.init(EncodeParams.build().setType(1)));
        // mEncoder is the codec that init configured, so its input format shows what init asked
        // for.
        MediaCodec codec = ReflectionHelpers.getField(encoder, "mEncoder");
        assertEquals(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
                codec.getInputFormat().getInteger(MediaFormat.KEY_COLOR_FORMAT));
        encoder.release();
    }
}
