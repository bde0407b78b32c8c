package com.beldanex.fans.biz.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.alipay.mobile.nebulacore.web.H5WebViewImpl;
import com.beldanex.fans.basic.environment.Env;
import com.beldanex.fans.foundation.storage.KvStorage;
import com.beldanex.fans.uicontroller.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * From the start, once the home page's web view reports the page finished, the H5
 * container's page-finished notice reaches what waits for it: the home tasks run once, Monitor logs app_launch,
 * EnvManager records the launch's gateway and the home tab counts as loaded (what H5OnlineManager waits on).
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageFinishedTest {

    private static long logged(String prefix) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    @Test
    public void homePageFinishedReachesItsReceivers() throws Exception {
        // The tasks run once per process; another test's home screen may have run them already.
        ReflectionHelpers.setStaticField(HomeTaskManager.class, "finished", false);
        ReflectionHelpers.setStaticField(HomeTaskManager.class, "registered", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FansMainFragment main = (FansMainFragment) home.getSupportFragmentManager().findFragmentById(home.getMainFragmentId());
        FansWebFragment homeTab = (FansWebFragment) main.findTabFragment("ID_HOME");
        for (int i = 0; i < 120 && homeTab.getH5Page() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WebView web = ((H5WebViewImpl) homeTab.getH5Page().getWebView()).getWebView();
        ShadowLog.clear();
        assertNull(KvStorage.getInstance(Env.SP.NAME).getString(Env.Cloud.LAST));
        try {
            // No preset list (h5_json.json) gives the home package its host here, so the engine reports the page
            // at the host the app takes for home.
            for (int i = 0; i < 2; i++) {
                shadowOf(web).getWebViewClient().onPageFinished(web, "https://00000000.pages.example/www/index.html");
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, logged("event app_launch_finish"));
            assertEquals(2, logged("event app_launch biz="));
            assertNotNull(KvStorage.getInstance(Env.SP.NAME).getString(Env.Cloud.LAST));
            assertTrue(PageLoadFinishedWatcher.INSTANCE.getHomeLoaded().getValue());
        } finally {
            PageLoadFinishedWatcher.INSTANCE.getHomeLoaded().setValue(false);
        }
    }
}
