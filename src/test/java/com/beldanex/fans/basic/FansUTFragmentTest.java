package com.beldanex.fans.basic;

import static org.junit.Assert.assertEquals;

import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.pagerouter.FallbackActivity;
import com.beldanex.fans.pagerouter.PageNotFoundFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** A page's fragment is reported resumed each time the page comes back, as it is reported paused each time it goes. */
@RunWith(RobolectricTestRunner.class)
public class FansUTFragmentTest {

    @Test
    public void eachReturnIsReportedAsAResume() {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(FallbackActivity.class).setup().pause().stop().restart().start().resume();
        String resume = "fragmentResume " + PageNotFoundFragment.class.getName();
        assertEquals(2, ShadowLog.getLogs().stream().filter(log -> resume.equals(log.msg)).count());
    }
}
