/*
 * Drives one VideoGenerator run synchronously. The setters configure the run, and start begins it.
 * A single idle of the main looper then runs the tasks queued on it. After that, the results
 * collected by the callback and the generator's two LiveData objects are inspected; the LiveData
 * objects are reached through static accessors.
 */
package com.beldanex.fans.biz.pag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldanex.fans.util.Resource2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

/**
 * A generation whose template cannot be fetched reports Loading, then failure code 1, and stops
 * observing its data.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoGeneratorTest {
    @Test
    public void missingTemplateFailsWithCode1AndDetaches() {
        VideoGenerator generator = new VideoGenerator();
        generator.setBizId("biz");
        generator.setSource("assetUtils");
        // An empty file list is enough here, because the run stops before any files would be
        // needed.
        generator.setFiles(Collections.emptyList());
        List<Resource2<String>> results = new ArrayList<>();
        generator.setCallback(result -> {
            results.add(result);
            return Unit.INSTANCE;
        });

        generator.start();
        // Without this idle, anything the run posted to the main looper would not have run yet,
        // and results would still be short.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        assertTrue(results.get(0) instanceof Resource2.Loading);
        // An unchecked cast: if the second result is not a Failure, the test ends with a
        // ClassCastException rather than an assertion.
        assertEquals(1, ((Resource2.Failure<String>) results.get(1)).getCode());
        assertFalse(VideoGenerator.getResultData(generator).hasObservers());
        assertEquals(VideoGenerator.Step.FINISHED, VideoGenerator.getStateData(generator).getValue());
    }
}
