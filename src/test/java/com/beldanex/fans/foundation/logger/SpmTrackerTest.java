/*
 * Calls the app's SpmTracker facade and the Kotlin click helper, then reads the lines Robolectric
 * captured under the "SpmMonitor" tag. Click, expose and pause lines are expected to contain the
 * action, the SPM id, the biz "fensili" and the params map, while the create line carries only the
 * id. setSpm is checked on the view's tag under the library's SpmTracker.TAG_SPM_ID key, not in
 * the log.
 */
package com.beldanex.fans.foundation.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alipay.android.phone.wallet.spmtracker.SpmTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The pages' tracking calls reach the log context's SPM monitor through SpmManager. */
@RunWith(RobolectricTestRunner.class)
public class SpmTrackerTest {
    @Before
    public void clearLog() {
        // The index checks such as lines.get(0) assume this test's lines are the only ones in the
        // log.
        ShadowLog.clear();
    }

    private List<String> monitorLines() {
        return ShadowLog.getLogsForTag("SpmMonitor").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void clicksAndExposuresGoToTheMonitorWithStringParams() {
        View view = new View(RuntimeEnvironment.getApplication());
        Map<String, Object> params = new HashMap<>();
        params.put("gallery_id", 42);
        // The fully qualified name keeps the app's SpmTracker apart from the imported library
        // class of the same simple name.
        com.beldanex.fans.foundation.logger.SpmTracker.trackClick(view, "a2811.b1.c2.d3", params);
        com.beldanex.fans.foundation.logger.SpmTracker.exposure(view, "a2811.b1.c2");
        SpmTrackerKt.click(view, "a2811.b1.c2.d4");

        List<String> lines = monitorLines();
        // The params appear in Map toString form, so gallery_id=42 is rendered as {gallery_id=42}.
        assertEquals("click a2811.b1.c2.d3 fensili {gallery_id=42}", lines.get(0));
        assertEquals("expose a2811.b1.c2 fensili {}", lines.get(1));
        // Only the prefix of the Kotlin helper's line is checked.
        assertTrue(lines.get(2).startsWith("click a2811.b1.c2.d4 fensili"));
    }

    @Test
    public void pageEventsAndViewTags() {
        Object page = new Object();
        com.beldanex.fans.foundation.logger.SpmTracker.pageCreate(page, "a2811.b61231");
        com.beldanex.fans.foundation.logger.SpmTracker.trackPagePause(page, "a2811.b61231", Map.of("from", "push"));
        View view = new View(RuntimeEnvironment.getApplication());
        com.beldanex.fans.foundation.logger.SpmTracker.setSpm(view, "a2811.b63777.c336201.d382293");

        List<String> lines = monitorLines();
        assertEquals("create a2811.b61231", lines.get(0));
        assertEquals("pause a2811.b61231 fensili {from=push}", lines.get(1));
        assertEquals("a2811.b63777.c336201.d382293", view.getTag(SpmTracker.TAG_SPM_ID));
    }
}
