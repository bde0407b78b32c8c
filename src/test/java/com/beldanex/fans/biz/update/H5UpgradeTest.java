/*
 * Checks the H5 upgrade flow under Robolectric. A replacement configuration service answers
 * home_update_version with an update type the tests set, HomeActivity is launched until its first
 * web fragment has a page, and H5UpgradeFragment.checkUpdate then decides whether to start the
 * prompt. Several statics carry state between these steps: the recorded package versions in
 * FansWebFragment and the check, dismissal and active flags on H5UpgradeFragment. tearDown resets
 * all of them and restores the service that was registered before.
 */
package com.beldanex.fans.biz.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.beldanex.fans.R;
import com.beldanex.fans.biz.main.FansMainFragment;
import com.beldanex.fans.biz.main.FansWebFragment;
import com.beldanex.fans.uicontroller.H5UpgradeActivity;
import com.beldanex.fans.uicontroller.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * H5UpgradeActivity: once the home page is shown (FansWebFragment records its package version and turns the
 * check on), a home package newer than the shown one opens the H5 upgrade prompt, built on the
 * upgrade page's hooks from the remote "home_update_version"; its update button goes home, which
 * reloads the tab pages of that package. A reminder the user put off is not offered again.
 */
@RunWith(RobolectricTestRunner.class)
public class H5UpgradeTest {

    /**
     * The service found before setUp, registered again in tearDown.
     */
    private ConfigService original;
    /**
     * Read each time getConfig runs, so a test can change it before calling checkUpdate; force
     * unless the test sets remind.
     */
    private String updateType = "force";

    @Before
    public void setUp() {
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        original = context.findServiceByInterface(ConfigService.class.getName());
        context.registerService(ConfigService.class.getName(), new ConfigService() {
            @Override
            public String getConfig(String key) {
                // Only this key is answered and every other key gives null; version 2.0.0 is newer
                // than the 1.0.0 the tests record as shown.
                return "home_update_version".equals(key)
                        ? "{\"version\":\"2.0.0\",\"updateType\":\"" + updateType + "\",\"updateDescription\":\"new home\"}"
                        : null;
            }
        });
    }

    @After
    public void tearDown() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(ConfigService.class.getName(), original);
        FansWebFragment.h5Versions.clear();
        H5UpgradeFragment.checkEnabled = false;
        H5UpgradeFragment.remindDismissed = false;
        H5UpgradeFragment.isActive = false;
    }

    @Test
    public void newerHomePackageOpensThePromptWhichReloadsHome() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        FansMainFragment main = (FansMainFragment) home.get().getSupportFragmentManager()
                .findFragmentById(home.get().getMainFragmentId());
        // Waits up to 120 rounds of 100 ms, about twelve seconds, for the first web fragment's
        // page, idling the main looper each round.
        for (int i = 0; i < 120 && main.getWebFragments().get(0).getH5Page() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(H5UpgradeFragment.checkEnabled);
        // the home page was shown with an older package than the one installed since
        FansWebFragment.h5Versions.put("68687967", "1.0.0");
        // Drops the activities started while home came up, so the next started activity is the
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        H5UpgradeFragment.checkUpdate(false);
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(H5UpgradeActivity.class.getName(), prompt.getComponent().getClassName());

        H5UpgradeActivity activity = Robolectric.buildActivity(H5UpgradeActivity.class, prompt).setup().get();
        assertEquals("new home", ((TextView) activity.findViewById(R.id.update_desc)).getText().toString());
        // With updateType force, the remind section is gone and the force button is the path
        // exercised.
        assertEquals(View.GONE, activity.findViewById(R.id.remind_update_content).getVisibility());
        activity.findViewById(R.id.force_update).performClick();
        Intent homeIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
        // The home intent carries the package id recorded above under refreshH5Page.
        assertEquals("68687967", homeIntent.getStringExtra("refreshH5Page"));
        assertTrue(activity.isFinishing());

        // The WebView is taken before newIntent so the reload count is read on the page that was
        // already showing.
        WebView page = (WebView) main.getWebFragments().get(0).getH5Page().getContentView();
        home.newIntent(homeIntent);
        // Delivering the intent to the running home activity reloads that page exactly once.
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void putOffReminderIsNotOfferedAgain() {
        updateType = "remind";
        FansWebFragment.h5Versions.put("68687967", "1.0.0");
        // Enabled directly rather than through the home page, since only the dismissal rule is
        // under test.
        H5UpgradeFragment.enableUpdateCheck();
        H5UpgradeFragment.remindDismissed = true;
        H5UpgradeFragment.checkUpdate(false);
        // A remind-type update with remindDismissed set starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
