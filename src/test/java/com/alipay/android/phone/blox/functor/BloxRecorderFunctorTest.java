/*
 * Runs two start/stop cycles through each of two recorder functors. Each uses an audio-only config
 * without an output path. The test counts tmp_*.mp4 files in the external cache dir and expects
 * one new file per recording.
 */
package com.alipay.android.phone.blox.functor;

import static org.junit.Assert.assertEquals;

import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.android.phone.blox.framework.GlobalContext;
import com.alipay.android.phone.blox.output.EncoderParameter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BloxRecorderFunctorTest {

    /** Two recordings with a config that has no output path, in both recorders. */
    @Test
    public void eachRecordingWithoutOutputPathGetsItsOwnFile() throws Exception {
        // The global context is set before any recorder runs, because the recorders depend on it.
        GlobalContext.setGlobalContext(RuntimeEnvironment.getApplication());
        recordTwice(new BloxRecorderFunctor());
        assertEquals(2, recordedFiles());
        recordTwice(new BloxRecorderFunctorOptimized2());
        // The count is cumulative: files from the first recorder stay, so 4 means the second
        // recorder added two more of its own.
        assertEquals(4, recordedFiles());
    }

    private static void recordTwice(BloxBaseFunctor recorder) throws Exception {
        // A functor context with an empty readyToExcute is injected by reflection, so options can
        // be set without a running graph.
        ReflectionHelpers.setField(recorder, "mFunctorContext", new FunctorContext(0) {
            @Override
            public void readyToExcute() {
            }
        });
        recorder.onSetOption("config", new EncoderParameter().setEncodeType(EncoderParameter.HandleType.AUDIO));
        recorder.onSetOption("start", true);
        recorder.onSetOption("stop", true);
        Thread.sleep(5);
        recorder.onSetOption("start", true);
        recorder.onSetOption("stop", true);
        Thread.sleep(5);
    }

    private static int recordedFiles() {
        // Only names starting with tmp_ and ending in .mp4 count, so other files in the cache dir
        // do not change the totals.
        return RuntimeEnvironment.getApplication().getExternalCacheDir()
                .listFiles((dir, name) -> name.startsWith("tmp_") && name.endsWith(".mp4")).length;
    }
}
