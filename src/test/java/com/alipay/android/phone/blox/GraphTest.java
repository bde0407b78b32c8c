package com.alipay.android.phone.blox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alipay.android.phone.blox.framework.Graph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// S06-04: the graph's Java side; libblox is not shipped, so the first native call is the end.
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
}
