package com.beldanex.fans.biz.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.mobile.nebulacore.web.H5WebViewImpl;
import com.beldanex.fans.R;
import com.beldanex.fans.basic.ActivityStackManager;
import com.beldanex.fans.basic.util.BaseUtil;
import com.beldanex.fans.uicontroller.HomeActivity;
import com.beldanex.fans.util.H5OnlineManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import providers.ReloadCallbackProvider;

/**
 * With the online H5 switch on, the start's H5OnlineManager.init sets up the tab reloader;
 * once the home page has loaded, a Nighthawk resource update marks it stale and leaving the home
 * tab reloads its web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BottomTabReloaderTest {

    @Test
    public void staleHomePageReloadsWhenAnotherTabIsChosen() throws Exception {
        BaseUtil.setBaseContext(RuntimeEnvironment.getApplication());
        // The online switch is read once per process; set it as the config would.
        Object enabled = ReflectionHelpers.getStaticField(H5OnlineManager.class, "enabled$delegate");
        ReflectionHelpers.setField(enabled, "_value", true);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            FansMainFragment main = (FansMainFragment) home.getSupportFragmentManager().findFragmentById(home.getMainFragmentId());
            FansWebFragment homeTab = (FansWebFragment) main.findTabFragment("ID_HOME");
            // Before the preset packages are in, the page loads after the wait (at most 10 s).
            for (int i = 0; i < 120 && homeTab.getH5Page() == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The app's ForegroundMonitor keeps the stack; here the screen is put on it by hand.
            ActivityStackManager.getInstance().push(home);
            H5OnlineManager.INSTANCE.init();
            LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("NEBULANOTIFY_page_finished")
                    .putExtra("url", H5OnlineManager.INSTANCE.getIndexUrl()));
            shadowOf(Looper.getMainLooper()).idle();

            ReloadCallbackProvider.INSTANCE.getReloadCallback().invoke();
            ((android.view.ViewGroup) home.findViewById(R.id.home_bottom_nav)).getChildAt(2).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            H5WebViewImpl web = (H5WebViewImpl) homeTab.getH5Page().getWebView();
            assertEquals(1, shadowOf(web.getWebView()).getReloadInvocations());
        } finally {
            ReflectionHelpers.setField(enabled, "_value", false);
            PageLoadFinishedWatcher.INSTANCE.getHomeLoaded().setValue(false);
        }
    }
}
