/*
 * Logs a user in through the member service with a canned answer marked real-name verified, and
 * serves a touch-booth pull holding one BANNER widget, w1, for TAB_UGC_ENTRANCE, plus an answer
 * for recordUserEvent. After the home screen is set up and the index page-finished broadcast is
 * sent, the test waits until the banner is in the view tree and a SHOW record has been sent. It
 * then closes the banner and waits for a CLOSE record naming w1. tearDown clears the login and
 * closes the gateway, so the member service singleton is not left logged in.
 */
package com.beldanex.fans.biz.main.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.foundation.member.DefaultMemberService;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.uicontroller.HomeActivity;
import com.beldanex.fans.uiwidget.popup.IconTextButtonTipsBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Once the home page has loaded, a logged-in, verified user gets the UGC guide the touch
 * booth serves, above the tab bar; closing it is reported to the booth.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabUgcGuideTest {
    /**
     * Prefix of the touch-facade operation keys; "pull" and "recordUserEvent" are appended to it.
     */
    private static final String TOUCH = "com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.";
    private TestGateway gateway;

    @Before
    public void setUp() throws Exception {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        BaseUtil.setBaseContext(RuntimeEnvironment.getApplication());
        gateway = new TestGateway();
        // The same reflection wiring as in the login tests routes the member service's calls to
        // this gateway.
        gateway.reach((Object) ReflectionHelpers.getField(DefaultMemberService.getInstance(), "userService"));
    }

    @After
    public void tearDown() {
        // Running in tearDown, the logout happens even when the test fails.
        DefaultMemberService.getInstance().clearLoginStatus(DefaultMemberService.getInstance().getCurrentUserInfo());
        gateway.close();
    }

    /**
     * Depth-first search for the first banner view, or null once none is attached.
     */
    private static IconTextButtonTipsBannerView findBanner(View view) {
        if (view instanceof IconTextButtonTipsBannerView) return (IconTextButtonTipsBannerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                IconTextButtonTipsBannerView found = findBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void bannerShowsAfterTheHomePageAndItsCloseIsReported() throws Exception {
        gateway.answers.put("com.pelrilia.antchain.mymobileprod.service.user.verifySmsAndLogin",
                "{\"bizStatusCode\":10000,\"userInfo\":{\"userId\":\"u1\",\"isRealNameVerified\":1}}");
        gateway.answers.put(TOUCH + "pull", "{\"bizStatusCode\":10000,\"booths\":{\"TAB_UGC_ENTRANCE\":{\"widgets\":[{"
                + "\"widgetCode\":\"w1\",\"widgetType\":\"BANNER\",\"widgetDefine\":{\"title\":\"Show your space\","
                + "\"subTitle\":\"Arrange your collectibles\",\"linkList\":[{\"linkLabel\":\"Go\",\"linkUrl\":\"beldanex://popup?url=/www/ugc.html\"}]}}]}}}");
        gateway.answers.put(TOUCH + "recordUserEvent", "{\"bizStatusCode\":10000,\"recordResult\":true}");
        // Logs in directly through the member service rather than through the screens; the empty
        // callback is enough because the test waits on isLogin instead.
        DefaultMemberService.getInstance().verifySmsAndLogin("13812345678", "123456", null, (result, user) -> { });
        LauncherLink.waitFor(() -> DefaultMemberService.getInstance().isLogin());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = home.getWindow().getDecorView();

        // The broadcast is sent after the home screen is set up, so its page-finished receivers
        // exist by then.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("NEBULANOTIFY_page_finished").putExtra("url", "https://00000000.pages.example/www/index.html"));
        // The test waits for both the banner and the SHOW record, since the record request may
        // arrive after the banner has been added.
        LauncherLink.waitFor(() -> findBanner(decor) != null && gateway.bodies.containsKey(TOUCH + "recordUserEvent"));
        IconTextButtonTipsBannerView banner = findBanner(decor);
        assertEquals("Show your space", ((TextView) banner.findViewById(R.id.tv_title)).getText().toString());
        // The pull request names the booth whose widgets the banner shows.
        assertTrue(gateway.bodies.get(TOUCH + "pull").contains("TAB_UGC_ENTRANCE"));
        assertTrue(gateway.bodies.get(TOUCH + "recordUserEvent").contains("SHOW"));

        banner.findViewById(R.id.close).performClick();
        // After the close, the body recorded under the same key contains CLOSE.
        LauncherLink.waitFor(() -> gateway.bodies.get(TOUCH + "recordUserEvent").contains("CLOSE"));
        assertTrue(gateway.bodies.get(TOUCH + "recordUserEvent").contains("w1"));
        // Closing removes the banner from the view tree.
        assertNull(findBanner(decor));
    }
}
