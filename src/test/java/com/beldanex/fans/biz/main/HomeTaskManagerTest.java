/*
 * Checks that HomeTaskManager's post-launch tasks start from the page-finished local broadcast for
 * the index page. startHome resets HomeTaskManager's static finished and registered flags by
 * reflection, builds HomeActivity and then clears the log, so each test counts only what its own
 * broadcasts cause. Results are read back from ShadowLog: the app_launch_finish events are
 * counted, and an MPPush line starting with "init" shows that push has started. Each test calls
 * startHome before pageFinished, and the push-delay test registers its config before startHome.
 */
package com.beldanex.fans.biz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.uicontroller.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Once the home screen's index page finishes loading, the post-launch tasks run, once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeTaskManagerTest {

    /**
     * LocalBroadcastManager delivers the broadcast on the main looper, so idling is needed for the
     * receivers to run before the assertions.
     */
    private static void pageFinished(String url) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("NEBULANOTIFY_page_finished").putExtra("url", url));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long launchFinishedReports() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("event app_launch_finish")).count();
    }

    private static void startHome() {
        BaseUtil.setBaseContext(RuntimeEnvironment.getApplication());
        // The tasks run once per process; another test's home screen may have run them already.
        ReflectionHelpers.setStaticField(HomeTaskManager.class, "finished", false);
        ReflectionHelpers.setStaticField(HomeTaskManager.class, "registered", false);
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the log after setup means the counts reflect only the broadcasts the test
        // sends.
        ShadowLog.clear();
    }

    /** With the push-delay launch optimisation on, the push channel starts once the index page has loaded. */
    @Test
    public void pushDelayStartsThePushChannelAfterTheIndexPage() throws Exception {
        // The registered config answers "true" for the push-delay key and null for every other
        // key; it is registered before startHome so that the home screen reads it.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .registerService(ConfigService.class.getName(), new ConfigService() {
                @Override
                public String getConfig(String key) {
                    return "startup_push_delay_enable".equals(key) ? "true" : null;
                }
            });
        startHome();
        assertFalse(pushStarted());

        pageFinished("https://00000000.pages.example/www/index.html");
        // Push initialisation may finish off the main thread, so the test polls for at most 50 ×
        // 50 ms, 2.5 seconds.
        for (int i = 0; i < 50 && !pushStarted(); i++) {
            Thread.sleep(50);
        }
        assertTrue(pushStarted());
    }

    private static boolean pushStarted() {
        return ShadowLog.getLogs().stream().anyMatch(l -> "MPPush".equals(l.tag) && l.msg.startsWith("init"));
    }

    @Test
    public void indexPageFinishedRunsTheHomeTasksOnce() {
        startHome();

        // A page on the same host that is not the index page reports nothing.
        pageFinished("https://00000000.pages.example/www/discover.html");
        assertEquals(0, launchFinishedReports());

        String index = "https://00000000.pages.example/www/index.html";
        pageFinished(index);
        assertEquals(1, launchFinishedReports());
        // Exactly one H5_ON_LOAD stage entry names the index url.
        assertEquals(1, ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("event app_launch_stage")
                && l.msg.contains("stage=H5_ON_LOAD") && l.msg.contains("page=" + index)).count());

        // A second broadcast for the index page leaves the count at 1.
        pageFinished(index);
        assertEquals(1, launchFinishedReports());
    }
}
