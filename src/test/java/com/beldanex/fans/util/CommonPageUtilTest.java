package com.beldanex.fans.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.codescan.ScanHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonPageUtilTest {

    /** A scanned web link whose page is on a host outside the app's goes home instead of opening that page. */
    @Test
    public void webLinkToAnotherHostGoesHome() {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        ScanHelper.getInstance().skip(RuntimeEnvironment.getApplication(), "https://m.beldanex.com/web?url=https%3A%2F%2Fother.example%2F");
        assertEquals("beldanex://page/home", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
