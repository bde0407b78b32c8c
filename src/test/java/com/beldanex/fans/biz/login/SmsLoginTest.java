/*
 * Drives the login screens end to end under Robolectric, with a TestGateway wired into the member
 * service so that each gateway operation returns a canned JSON answer keyed by operation name and
 * records the request body it received. Each test starts an activity, acts on its views and waits
 * with LauncherLink.waitFor for the asynchronous gateway work. The intent that screen started is
 * then built into the next activity, so one screen's output becomes the next screen's input. The
 * gateway is rebuilt for every test, while the DefaultMemberService singleton is shared across
 * tests, so a test that logs in has to clear it again. Two helpers draw a view into a bitmap and
 * measure its contrast for the agreement-box check.
 */
package com.beldanex.fans.biz.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beldanex.fans.LauncherLink;
import com.beldanex.fans.R;
import com.beldanex.fans.ScreenCheck;
import com.beldanex.fans.authcenter.AuthCenterActivity;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.biz.login.page.AlipayLoginFragment;
import com.beldanex.fans.biz.login.page.PhonePassportLoginFragment;
import com.beldanex.fans.biz.smscode.InputPhoneNumberFragment;
import com.beldanex.fans.uiwidget.dialog.FansQAccountUpgradeDialog;
import androidx.fragment.app.Fragment;
import com.beldanex.fans.foundation.member.DefaultMemberService;
import com.beldanex.fans.framework.service.member.User;
import com.beldanex.fans.framework.service.network.TestGateway;
import com.beldanex.fans.pagerouter.PageRouteManager;
import com.beldanex.fans.uicontroller.LoginActivity;
import com.beldanex.fans.uicontroller.SMSInputActivity;
import com.beldanex.fans.uiwidget.DigitCodeInputBox;
import com.beldanex.fans.uiwidget.FansInputBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The phone login: the SMS login page asks the gateway for a code and opens the code page, whose
 * 6-digit code, typed after the resend label is back, logs in at the gateway; the
 * /smscode link without a number asks for one of 11 digits.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    /**
     * Prefix of the user-service operation keys in gateway.answers and gateway.bodies; the
     * operation name is appended to it, as in OP + "verifySmsAndLogin".
     */
    private static final String OP = "com.pelrilia.antchain.mymobileprod.service.user.";
    /**
     * Created in setUp and closed in tearDown, so each test starts with empty answers and bodies.
     */
    private TestGateway gateway;

    @Before
    public void setUp() throws Exception {
        // BaseUtil needs the application before any of the screens built below read it.
        BaseUtil.setApplication(RuntimeEnvironment.getApplication());
        gateway = new TestGateway();
        // The gateway is attached to the member service's private userService field, read by
        // reflection; because DefaultMemberService is a singleton, screens that call it reach
        // these canned answers.
        gateway.reach((Object) ReflectionHelpers.getField(DefaultMemberService.getInstance(), "userService"));
    }

    @After
    public void tearDown() {
        // Detaching after each test keeps one test's answers from reaching the next.
        gateway.close();
    }

    @Test
    public void smsCodeFromTheLoginPageLogsIn() throws Exception {
        // Both operations the flow calls are answered before the screen starts; the userInfo in
        // the login answer is what later comes back as the User in the result intent.
        gateway.answers.put(OP + "requestSmsCodeWithoutLogin", "{\"bizStatusCode\":10000}");
        gateway.answers.put(OP + "verifySmsAndLogin", "{\"bizStatusCode\":10000,\"userInfo\":{\"userId\":\"u1\",\"nickname\":\"Ann\"}}");
        // The login-kind extra opens LoginActivity on its phone SMS page; a test further down
        // starts it without this extra and gets a different fragment.
        Intent start = new Intent().putExtra(ILogin.INTENT_LOGIN_KIND, ILogin.TAG_LOGIN_WITH_PHONE_SMS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        ((FansInputBox) login.findViewById(R.id.login_with_number)).setText("13812345678");
        ((CheckBox) login.findViewById(R.id.login_user_profile_agree)).setChecked(true);
        // The code page is started only after the gateway answers, so the test waits for the
        // started intent instead of reading it right away.
        login.findViewById(R.id.login_user_trigger).performClick();
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
        // below can still take it.
        LauncherLink.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent codePage = shadowOf(login).getNextStartedActivity();
        assertEquals(SMSInputActivity.class.getName(), codePage.getComponent().getClassName());
        assertEquals("13812345678", codePage.getStringExtra("phone_number"));
        // Robolectric records the started intent but does not launch it, so the code page is built
        // from that intent by hand.
        SMSInputActivity sms = Robolectric.buildActivity(SMSInputActivity.class, codePage).setup().get();
        DigitCodeInputBox code = sms.findViewById(R.id.sms_code_user_input);
        // The input box holds six digit cells, one for each digit of the code.
        assertEquals(6, ((ViewGroup) code.findViewById(R.id.digitCodeContainer)).getChildCount());
        // Advancing the main looper by 60 seconds lets the resend countdown run out, after which
        // the label at child 1 shows the resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", ((TextView) code.getChildAt(1)).getText().toString());
        // Filling all six digits sends verifySmsAndLogin; the page sets its result intent only
        // once that call has returned, hence the wait.
        code.setCode("123456");
        LauncherLink.waitFor(() -> shadowOf(sms).getResultIntent() != null);
        // The recorded request body shows that the typed code was sent to the gateway.
        assertTrue(gateway.bodies.get(OP + "verifySmsAndLogin").contains("123456"));

        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        // The userInfo extra carries the User built from the canned login answer.
        User user = (User) shadowOf(sms).getResultIntent().getSerializableExtra("userInfo");
        assertNotNull(user);
        assertTrue(DefaultMemberService.getInstance().isLogin());
        DefaultMemberService.getInstance().clearLoginStatus(user); // the member service outlives the test
    }

    @Test
    public void smsCodeLinkWithoutANumberAsksForOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The link names a scenario but no phone number, so the code page opens first on the
        // number-input fragment.
        PageRouteManager.gotoPage(host, Uri.parse("beldanex://page/smscode?scenario=login"));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SMSInputActivity.class.getName(), next.getComponent().getClassName());
        SMSInputActivity page = Robolectric.buildActivity(SMSInputActivity.class, next).setup().get();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof InputPhoneNumberFragment);
        FansInputBox number = page.findViewById(R.id.bind_phone_number);
        // Seven digits ("1381234") keep the send trigger disabled, and eleven digits
        // ("13812345678") enable it; only these two lengths are checked.
        number.setText("1381234");
        assertFalse(page.findViewById(R.id.send_sms_code_trigger).isEnabled());
        number.setText("13812345678");
        assertTrue(page.findViewById(R.id.send_sms_code_trigger).isEnabled());
    }

    /** The /smscode link without a scenario hands the code page the scenario its code was asked with. */
    @Test
    public void smsCodeLinkWithoutAScenarioPassesTheRequestedOne() throws Exception {
        // Only the code request is answered, because the test stops once the next page's intent
        // exists.
        gateway.answers.put(OP + "requestSmsCodeWithoutLogin", "{\"bizStatusCode\":10000}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // This link carries no scenario parameter at all.
        PageRouteManager.gotoPage(host, Uri.parse("beldanex://page/smscode"));
        SMSInputActivity page = Robolectric.buildActivity(SMSInputActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((FansInputBox) page.findViewById(R.id.bind_phone_number)).setText("13812345678");
        page.findViewById(R.id.send_sms_code_trigger).performClick();
        LauncherLink.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        // The scenario extra on the intent the number page started shows the value that the code
        // request was sent with.
        assertEquals("bindPhoneNumberWhileAlipayLogin", shadowOf(page).getNextStartedActivity().getStringExtra("scenario"));
    }

    /** The login page's "手机号" entry opens the phone and password page. */
    @Test
    public void phoneNumberEntryOpensThePasswordPage() {
        // Without a login-kind extra the login screen opens on its default page.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone entry is found by its tag, not by a view id.
        login.getWindow().getDecorView().findViewWithTag(ILogin.TAG_LOGIN_WITH_PHONE).performClick();
        // The fragment switch runs on the main looper, so the test idles it before inspecting the
        // fragments.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.getSupportFragmentManager().getFragments().get(0) instanceof PhonePassportLoginFragment);
        assertTrue(login.findViewById(R.id.login_with_passport).isShown());
    }

    /** An Alipay login whose account is unregistered but holds assets shows the upgrade notice; confirming goes on to bind a phone. */
    @Test
    public void alipayLoginWithAssetsAsksToUpgrade() throws Exception {
        // The canned answer carries a register token, "T1", and an asset flag set to true; the
        // test later checks that the token reaches the bind page.
        gateway.answers.put(OP + "verifyOauthAndLogin", "{\"bizStatusCode\":10301,\"registerToken\":\"T1\",\"assetStatusModel\":{\"hasAsset\":true}}");
        Intent start = new Intent().putExtra(ILogin.INTENT_LOGIN_KIND, ILogin.TAG_LOGIN_WITH_ALIPAY);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
        AlipayLoginFragment page = (AlipayLoginFragment) login.getSupportFragmentManager().getFragments().get(0);
        // Calling the callback directly skips the external authorization; "C1" shows up later as
        // the auth_code extra.
        page.onAlipayAuthSuccess("C1"); // what the auth SDK hands back on success
        // The dialog is added as a fragment only after the gateway answers, so the test polls the
        // fragment list through upgradeDialog.
        LauncherLink.waitFor(() -> upgradeDialog(login) != null);
        upgradeDialog(login).getDialog().findViewById(R.id.q_account_upgrade_confirm).performClick();

        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(SMSInputActivity.class.getName(), bind.getComponent().getClassName());
        // Both the token from the gateway answer and the code from the auth callback are forwarded
        // to the bind page.
        assertEquals("T1", bind.getStringExtra("register_token"));
        assertEquals("C1", bind.getStringExtra("auth_code"));
    }

    /** The login page that a tenant's authorization link opens for a guest shows its agreement box, unchecked, on the dark page, and checking it changes the box. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void agreementBoxIsSeenUncheckedOnTheDarkPage() throws Exception {
        // No user is logged in, so opening the authorization link starts the login screen; that
        // start goes through the application context, so it is read from the application's shadow
        // below.
        AuthCenterActivity auth = LauncherLink.open("beldanex://page/authcenter?tenantId=2021000&redirectUrl=https%3A%2F%2Ftenant.example%2Fback", AuthCenterActivity.class);
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign to a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the assignment keeps the first
        // non-null intent it returns.
        LauncherLink.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        CheckBox box = login.findViewById(R.id.login_user_profile_agree);
        // The page colour is read from the background's ColorDrawable; a background of any other
        // drawable type would make this cast fail.
        int page = ((ColorDrawable) login.findViewById(R.id.login_base_bg).getBackground()).getColor();
        Bitmap unchecked = drawn(box);
        // A single pixel of the unchecked box reaching a contrast ratio of 3 against the page
        // colour is enough to pass.
        assertTrue("unchecked box against the page", maxContrast(unchecked, page) >= 3);
        box.setChecked(true);
        // Idling for one second lets the check-state change finish before the box is drawn again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("checked looks as unchecked", drawn(box).sameAs(unchecked));
        auth.cancelAuth(); // the authorization no longer waits for this login
    }

    /** The screen as drawn, cut to the view's place on it. */
    private static Bitmap drawn(View view) {
        // The whole root is drawn, not just the box, so whatever the parents paint behind it is
        // included in the bitmap.
        View root = view.getRootView();
        // The root has to be laid out with a non-zero size, otherwise createBitmap throws.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The crop uses the view's position in the window, so the view must lie fully inside the
        // root's bounds.
        return Bitmap.createBitmap(screen, at[0], at[1], view.getWidth(), view.getHeight());
    }

    /** The highest contrast ratio of any drawn pixel against the page colour. */
    private static double maxContrast(Bitmap bitmap, int page) {
        // Starting at 1 means a bitmap with no pixels returns 1 and fails the >= 3 check.
        double best = 1;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Every pixel is compared with the page colour, width × height calls in all, and
                // the largest ratio is kept.
                best = Math.max(best, ScreenCheck.ratio(bitmap.getPixel(x, y), page));
            }
        }
        return best;
    }

    /**
     * Returns the first FansQAccountUpgradeDialog in the support fragment manager, or null while
     * none has been added, which makes it usable as a wait condition.
     */
    private static FansQAccountUpgradeDialog upgradeDialog(LoginActivity login) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof FansQAccountUpgradeDialog) {
                return (FansQAccountUpgradeDialog) f;
            }
        }
        return null;
    }
}
