package com.beldanex.fans.authcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.R;
import com.beldanex.fans.ScreenCheck;
import com.beldanex.fans.authcenter.auth.AuthorizationActivity;
import com.beldanex.fans.authcenter.meta.Request;
import com.beldanex.fans.basic.ActivityStackManager;
import com.beldanex.fans.basic.util.AuthEventBus;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.basic.util.ForegroundMonitor;
import com.beldanex.fans.biz.login.LoginStatusManager;
import com.beldanex.fans.foundation.member.DefaultMemberService;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.HomeActivity;
import com.beldanex.fans.uicontroller.LoginActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A beldanex://page/authcenter link, routed like the app's other native pages, opens the
 * authorization centre with the link (the tenant's request) as its data.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthCenterRouteTest {
    private static final String OP = "com.pelrilia.antchain.mymobileprod.service.user.";
    private TestGateway gateway;

    @Before
    public void setUp() throws Exception {
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        // A fresh start: no activity started yet and no bus made (statics outlive a test here), and
        // the screens that earlier tests left open no longer hear the app come and go.
        ReflectionHelpers.setField(ForegroundMonitor.getInstance(), "startedCount", 0);
        ReflectionHelpers.<List<?>>getField(AuthEventBus.getInstance(), "listeners").clear();
        ReflectionHelpers.setStaticField(AuthEventBus.class, "sInstance", null);
        gateway = new TestGateway();
        gateway.reach((Object) ReflectionHelpers.getField(DefaultMemberService.getInstance(), "userService"));
    }

    @After
    public void tearDown() {
        if (DefaultMemberService.getInstance().isLogin()) { // the member service outlives the test
            DefaultMemberService.getInstance().clearLoginStatus(DefaultMemberService.getInstance().getCurrentUserInfo());
        }
        gateway.close();
    }

    private static String link() {
        return "beldanex://page/authcenter?tenantId=2021000"
                + "&redirectUrl=https%3A%2F%2Ftenant.example%2Fback&time=" + System.currentTimeMillis() / 1000;
    }

    /** The link from the launcher with no one logged in: the centre opens the login page and waits. */
    private static AuthCenterActivity openAsGuest() throws InterruptedException {
        AuthCenterActivity center = LauncherLink.open(link(), AuthCenterActivity.class);
        LauncherLink.waitFor(() -> shadowOf(center).peekNextStartedActivity() != null);
        Intent login = shadowOf(center).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login == null ? null : login.getComponent().getClassName());
        return center;
    }

    @Test
    public void authLinkOpensTheAuthorizationCentre() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri link = Uri.parse(link());
        PageRouteManager.gotoPage(activity, link);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthCenterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getData());
    }

    /** Logged in, the link's authorization page shows its white texts on a dark page; with no abort on the way. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void loggedInAuthorizationPageReads() throws Exception {
        gateway.answers.put(OP + "verifySmsAndLogin", "{\"bizStatusCode\":10000,\"userInfo\":{\"userId\":\"u1\"}}");
        gateway.answers.put(OP + "queryTenantAuthDetail", "{\"bizStatusCode\":10000,\"tenantName\":\"Shop\","
                + "\"nickName\":\"Ann\",\"scopeDescriptions\":[\"获取你的昵称\"]}");
        DefaultMemberService.getInstance().verifySmsAndLogin("13812345678", "123456", null, (result, user) -> { });
        LauncherLink.waitFor(() -> DefaultMemberService.getInstance().isLogin());

        AuthCenterActivity center = LauncherLink.open(link(), AuthCenterActivity.class);
        LauncherLink.waitFor(() -> shadowOf(center).peekNextStartedActivity() != null);
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), next.getComponent().getClassName());
        assertFalse("abort reported", ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("code=-10010")));
        AuthorizationActivity page = Robolectric.buildActivity(AuthorizationActivity.class, next).setup().get();
        RecyclerView scopes = page.findViewById(R.id.scope_list);
        LauncherLink.waitFor(() -> scopes.getChildCount() > 0);
        TextView scope = scopes.getChildAt(0).findViewById(R.id.permission_text);
        for (int id : new int[] {R.id.tenant_name, R.id.nick_name, R.id.agreement_text, R.id.reject_button, R.id.confirm_button}) {
            TextView text = page.findViewById(id);
            assertTrue(text.getText() + ": " + ScreenCheck.contrast(text), ScreenCheck.contrast(text) >= 3);
        }
        assertTrue(scope.getText() + ": " + ScreenCheck.contrast(scope), ScreenCheck.contrast(scope) >= 3);
    }

    /** Authorized with no home page behind it, the page stays open; leaving it then by back reports no rejection. */
    @Test
    public void backAfterAuthorizingReportsNoRejection() throws Exception {
        gateway.answers.put(OP + "verifySmsAndLogin", "{\"bizStatusCode\":10000,\"userInfo\":{\"userId\":\"u1\"}}");
        gateway.answers.put(OP + "queryTenantAuthDetail", "{\"bizStatusCode\":10000,\"tenantName\":\"Shop\"}");
        gateway.answers.put(OP + "authorizedAndFetchAuthCode", "{\"bizStatusCode\":10000,\"authCode\":\"c1\"}");
        DefaultMemberService.getInstance().verifySmsAndLogin("13812345678", "123456", null, (result, user) -> { });
        LauncherLink.waitFor(() -> DefaultMemberService.getInstance().isLogin());
        ReflectionHelpers.<List<?>>getField(ActivityStackManager.getInstance(), "stack").clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorizationActivity.class)
                .putExtra("extra_auth", new Request("2021000", "https://tenant.example/back", 0L, null, null, ""));
        AuthorizationActivity page = Robolectric.buildActivity(AuthorizationActivity.class, intent).setup().get();
        TextView tenant = page.findViewById(R.id.tenant_name);
        LauncherLink.waitFor(() -> "Shop".contentEquals(tenant.getText()));
        page.findViewById(R.id.confirm_button).performClick();
        LauncherLink.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("code=0,")));
        assertFalse("closed at once", page.isFinishing());
        page.onBackPressed();
        assertFalse("rejection reported", ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("code=-10003")));
    }

    /** As a guest, the link opens the login page, the centre waits, and after login the authorization page opens. */
    @Test
    public void guestLogsInThenAuthorizationPageOpens() throws Exception {
        gateway.answers.put(OP + "verifySmsAndLogin", "{\"bizStatusCode\":10000,\"userInfo\":{\"userId\":\"u1\"}}");
        AuthCenterActivity center = openAsGuest();

        DefaultMemberService.getInstance().verifySmsAndLogin("13812345678", "123456", null, (result, user) -> { });
        LauncherLink.waitFor(() -> DefaultMemberService.getInstance().isLogin());
        assertFalse("the centre closed while the login page was open", center.isFinishing());
        LoginStatusManager.getInstance().onLoginIn(); // as LoginActivity does when it closes logged in
        LauncherLink.waitFor(() -> shadowOf(center).peekNextStartedActivity() != null);
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** As a guest, the app going to the background and back while the centre waits for the login cancels the centre. */
    @Test
    public void awayAndBackWhileTheCentreWaitsCancelsIt() throws Exception {
        AuthCenterActivity center = openAsGuest();
        assertFalse("the centre closed before the app went away", center.isFinishing());

        // The app goes away (every started activity stops) and comes back (the centre starts again),
        // through the controllers that built the activities, as LauncherLink.open keeps none.
        ActivityController<?> homeController = ReflectionHelpers.getField(
                shadowOf(ActivityStackManager.getInstance().findActivity(HomeActivity.class)), "controller");
        ActivityController<?> centerController = ReflectionHelpers.getField(shadowOf(center), "controller");
        homeController.pause().stop();
        centerController.pause().stop();
        centerController.restart();
        LauncherLink.waitFor(center::isFinishing);
        assertTrue("the centre still waits after the app came back", center.isFinishing());
    }
}
