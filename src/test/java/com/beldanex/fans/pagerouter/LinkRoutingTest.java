package com.beldanex.fans.pagerouter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.ui.H5Activity;
import com.beldanex.fans.uicontroller.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links the launcher is opened with, routed by PageRouteManager.gotoPage. */
@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {

    /** The address of the H5 page the link led to. */
    private static String openedPage(String link) {
        H5Utils.setContext(RuntimeEnvironment.getApplication()); // the container's context outlives earlier tests
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && H5Activity.class.getName().equals(started.getComponent().getClassName())) {
                return Uri.parse(started.getStringExtra("url")).buildUpon().clearQuery().build().toString();
            }
        }
        return null;
    }

    /**
     * A link that needs a newer app (__av) opens the local upgrade guide when it asks
     * for one (__up=true), else the local not-found page; a whitelisted https link opens as it is.
     */
    @Test
    public void outdatedLinksGoToTheFallbackPages() {
        assertEquals("file:///android_res/raw/guide_upgrade.html", openedPage("beldanex://page/scan?__av=9.9.9&__up=true"));
        assertEquals("file:///android_res/raw/page_not_found.html", openedPage("beldanex://page/scan?__av=9.9.9"));
        assertEquals("https://m.beldanex.com/event", openedPage("https://m.beldanex.com/event"));
    }
}
