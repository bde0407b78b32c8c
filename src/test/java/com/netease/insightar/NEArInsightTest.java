/*
 * Tests the SDK's public entry point: after init, the version name and the AR support check that
 * reads device features, and loading an event while the AR service cannot be reached.
 */
package com.netease.insightar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.netease.insightar.callback.AbsArInsightDataCallback;
import com.netease.insightar.entity.ArInsightEventResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NEArInsightTest {

    /** init as the app's start does, then "is AR supported" answers from the device. */
    @Test
    public void initThenSupportFollowsDeviceFeatures() {
        Application app = RuntimeEnvironment.getApplication();
        NEArInsight.init(app, "YOUR_AR_APP_KEY", "YOUR_AR_APP_SECRET", false);
        // The version name is readable right after init.
        assertEquals("2.7.1", NEArInsight.getInsightArSDKVersionName());

        // The test device declares none of the camera or sensor features set below, so support is
        // reported as false at first.
        assertFalse(NEArInsight.isArSupport(app));

        // Camera, accelerometer and gyroscope are each turned on as device features.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        ConfigurationInfo gl = new ConfigurationInfo();
        // The GL ES version the device reports is set through the shadowed activity manager.
        gl.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // The expected result follows the host's processor count, so the test passes both on
        // machines with four or more processors and on machines with fewer.
        assertEquals(Runtime.getRuntime().availableProcessors() >= 4, NEArInsight.isArSupport(app));
    }

    /** The load path: an event is asked of the AR service, which is not reached here. */
    @Test
    public void loadingAnEventReportsTheServiceUnavailable() {
        NEArInsight.init(RuntimeEnvironment.getApplication(), "YOUR_AR_APP_KEY", "secret", false);
        // A one-element array lets the anonymous callback store the error code where the test can
        // read it.
        final int[] error = {0};
        NEArInsight.loadSingleNormalEventResource("2426", new AbsArInsightDataCallback<ArInsightEventResult>() {
            @Override public void onNetworkDataSucc(ArInsightEventResult data) { }
            @Override public void onNetworkDataError(int errCode, String errMsg) { error[0] = errCode; }
            @Override public void onDownloadStart(String resId) { }
            @Override public void onDownloadProgress(String resId, int progress) { }
            @Override public void onDownloadPause(String resId) { }
            @Override public void onDownloadResume(String resId) { }
            @Override public void onDownloadSucc(String resId) { }
            @Override public void onDownloadError(String resId, int errCode, String errMsg) { }
            @Override public void unZipStart(String resId) { }
            @Override public void unZipEnd(String resId, String path) { }
        });
        // Delivers the result the SDK posted to the main looper before checking it.
        ShadowLooper.idleMainLooper();
        // A negative code means the request failed to reach the service rather than getting an
        // HTTP reply.
        assertTrue(error[0] < 0);
    }
}
