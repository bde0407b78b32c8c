package com.beldanex.fans.authcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.beldanex.fans.pagerouter.PageRouteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * SH-48: a beldanex://page/authcenter link, routed like the app's other native pages, opens the
 * authorization centre with the link (the tenant's request) as its data.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthCenterRouteTest {

    @Test
    public void authLinkOpensTheAuthorizationCentre() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri link = Uri.parse("beldanex://page/authcenter?tenantId=2021000"
                + "&redirectUrl=https%3A%2F%2Ftenant.example%2Fback&time=" + System.currentTimeMillis() / 1000);
        PageRouteManager.gotoPage(activity, link);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getData());
    }
}
