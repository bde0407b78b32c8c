/*
 * Dispatches the AR engine link with nftid, previewid and owneruid, checks that it started
 * FansAREngineActivity, builds that activity from the intent, and checks the landscape orientation
 * and the preview id stored in RuleConfigStore.
 */
package com.beldanex.fans.biz.argallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.beldanex.fans.pagerouter.PageRouteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import config.RuleConfigStore;

/** The AR collectible viewer opens from its link in landscape, with the link's collectible and preview. */
@RunWith(RobolectricTestRunner.class)
public class FansAREngineRouteTest {
    @Test
    public void arEngineLinkOpensTheViewer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouteManager.gotoPage(host, Uri.parse("beldanex://page/ar/engine?nftid=N1&previewid=P2&owneruid=U3"));
        // No wait loop is used, so the activity must be started by the time gotoPage returns.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FansAREngineActivity.class.getName(), started.getComponent().getClassName());
        FansAREngineActivity viewer = Robolectric.buildActivity(FansAREngineActivity.class, started).setup().get();
        // Runs work the viewer posted to the main looper during setup before its state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        // previewId is static state on RuleConfigStore, expected to hold the link's previewid
        // value P2.
        assertEquals("P2", RuleConfigStore.previewId);
    }
}
