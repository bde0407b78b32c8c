package com.alipay.android.phone.blox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alipay.android.phone.blox.framework.Graph;
import com.alipay.android.phone.blox.source.BloxAudioDecodeSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// The graph's Java side; libblox is not shipped, so the first native call is the end.
// A Java functor as libblox drives it through its native entry points.
@RunWith(RobolectricTestRunner.class)
public class GraphTest {

    @Test
    public void graphWithoutNativeHandleRefusesWork() {
        Graph graph = new Graph();
        assertFalse(graph.run());
        assertNull(graph.getFunctorName("recorderCallback"));
        // Options and stop are dropped while no native graph exists.
        graph.setOption("VideoDecoderSource", "start", null);
        graph.stop();
    }

    @Test(expected = UnsatisfiedLinkError.class)
    public void initializeReachesNativeGraph() {
        new Graph().initialize("{}", RuntimeEnvironment.getApplication());
    }

    @Test
    public void functorTakesOptionsAndReportsAFailedNativeContext() {
        BloxAudioDecodeSource source = new BloxAudioDecodeSource();
        assertFalse(source.onNativeInitialize(1L, "AudioDecoderSource"));
        source.onNativeSetOption("audioWeight", "0.5");
        float weight = ReflectionHelpers.getField(source, "mAudioWeight");
        assertEquals(0.5f, weight, 0f);
    }
}
