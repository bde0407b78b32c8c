/*
 * Turns the anti-detect switch on through a registered config service and lists "/lottery" as the
 * only watched scene. It then opens an H5Activity on a lottery URL that carries a query and sends
 * an ACTION_UP straight to the window callback. Finally it scans Robolectric's log for the
 * anti_script_click event with reason 1 and the URL's path, polling every 50 ms for up to 2.5 s.
 */
package com.beldanex.fans.anti;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebulacore.ui.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * An H5 page of a watched scene, opened in the started app, gets a Scene through the app's
 * activity callbacks; an injected tap (no input device) is reported as a script click.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiDetectorTest {

    @Test
    public void injectedTapOnWatchedSceneIsReported() throws Exception {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
            .registerService(ConfigService.class.getName(), new ConfigService() {
                @Override
                public String getConfig(String key) {
                    if ("anti_detect_enable".equals(key)) return "true";
                    if ("anti_detect_scenes".equals(key)) return "[\"/lottery\"]";
                    return null;
                }
            });
        Intent intent = new Intent().putExtra("url", "https://h5.fans.test/p/lottery?x=1");
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        // A window callback other than the activity itself shows that the callback was wrapped for
        // the watched page.
        assertNotSame(activity, activity.getWindow().getCallback());

        long now = SystemClock.uptimeMillis();
        // This MotionEvent.obtain overload leaves the device id at 0, so the tap comes from no
        // input device.
        activity.getWindow().getCallback().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0));
        shadowOf(Looper.getMainLooper()).idle();

        boolean reported = false;
        for (int i = 0; i < 50 && !reported; i++) {
            Thread.sleep(50);
            // Only the path is matched, so the reported url is expected without the "?x=1" query.
            reported = ShadowLog.getLogs().stream().anyMatch(l ->
                    l.msg.contains("event anti_script_click") && l.msg.contains("reason=1") && l.msg.contains("url=/lottery"));
        }
        assertTrue(reported);
    }
}
