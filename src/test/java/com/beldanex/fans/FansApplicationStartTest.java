/*
 * Starts the framework's QuinoxlessApplication by hand on Robolectric's application context, then
 * checks what FansApplication set up: its init flag, a lifecycle callback, two registered services
 * and an H5 plugin. The other two tests start nothing themselves. They poll, for up to 5 s and 20
 * s, the state and log entries left by the start's background work, which live in statics that
 * outlive a single test.
 */
package com.beldanex.fans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.alipay.mobile.framework.quinoxless.QuinoxlessApplication;
import com.alipay.mobile.nebulacore.plugin.H5PluginRegistry;
import com.beldanex.fans.basic.util.ForegroundMonitor;
import com.beldanex.fans.foundation.member.DefaultMemberService;
import com.beldanex.fans.foundation.storage.ConfigStorageImpl;
import com.beldanex.fans.framework.service.MicroContextFactory;
import com.beldanex.fans.framework.service.MicroServiceType;
import com.beldanex.fans.framework.service.storage.ConfigStorageInterface;
import com.beldanex.fans.nebula.H5KeyboardPlugin;
import com.beldanex.fans.nebula.PresetAmrPipeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The framework's application, with the manifest's meta-data naming FansApplication,
 * creates it and drives it through onCreate and onMPaaSFrameworkInitFinished.
 */
@RunWith(RobolectricTestRunner.class)
public class FansApplicationStartTest {

    @Test
    public void frameworkStartsFansApplication() {
        Context base = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(QuinoxlessApplication.META_APPLICATION_LIKE, FansApplication.class.getName());
        // The meta-data goes onto the package info that Robolectric serves for this package, which
        // is where the framework application finds the FansApplication class name it is to create.
        shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName())
                .applicationInfo.metaData = metaData;

        QuinoxlessApplication app = new QuinoxlessApplication();
        // attachBaseContext is protected on Application, so it is called through reflection, and
        // before onCreate, as in a real start.
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, base));
        app.onCreate();
        // Runs the work the start posted to the main looper before the checks read its results.
        shadowOf(Looper.getMainLooper()).idle();

        FansApplication fans = (FansApplication) app.getApplicationLike();
        assertTrue(fans.mPaasHasInit);
        List<Application.ActivityLifecycleCallbacks> callbacks =
                ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
        assertTrue(callbacks.contains(ForegroundMonitor.getInstance()));
        assertTrue(MicroContextFactory.getInstance().getService(ConfigStorageInterface.class) instanceof ConfigStorageImpl);
        assertTrue(MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER) instanceof DefaultMemberService);
        // The class list registered for the plugin's first action must start with H5KeyboardPlugin
        // itself.
        assertEquals(H5KeyboardPlugin.class.getName(),
                H5PluginRegistry.classesFor(H5KeyboardPlugin.getActions()[0]).get(0));
    }

    /** The preset-package task the start queues releases the home page's wait and stores that the first load ran. */
    @Test
    public void presetPackagesReleaseTheHomePageWait() throws Exception {
        PresetAmrPipeline.AmrLoadWaiter waiter = PresetAmrPipeline.S_AMR_LOAD_HOLDER.S_AMR_LOAD_WAITER;
        // Polls every 25 ms for up to 5 s, leaving early once the waiter no longer needs to wait.
        for (int i = 0; i < 200 && waiter.needWait(); i++) {
            Thread.sleep(25);
        }
        assertTrue(!waiter.needWait());
        assertTrue(MicroContextFactory.getInstance().getService(ConfigStorageInterface.class)
                .getConfig(PresetAmrPipeline.S_APP_LOAD_FIRST_LOAD, false, Boolean.class));
    }

    /**
     * The home-package check the start launches finds no package server here nor a shown
     * home package (after its 12 s of retries) and reports the failed round with code -1.
     */
    @Test
    public void homePackageCheckReportsTheFailedRound() throws Exception {
        boolean reported = false;
        // 400 rounds of 50 ms allow 20 s, more than the 12 s of retries the check runs before it
        // reports.
        for (int i = 0; i < 400 && !reported; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // The |= keeps the flag once set, so a later log item that does not match cannot
                // clear it, even though the whole log is scanned again each round.
                reported |= item.msg.startsWith("event download_home_package") && item.msg.contains("code=-1");
            }
        }
        assertTrue(reported);
    }
}
