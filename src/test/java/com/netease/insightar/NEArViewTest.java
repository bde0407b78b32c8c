/*
 * Checks that an AR view built on a themed wrapper around an activity, rather than on the activity
 * itself, still creates its engine view. The SDK is reset and initialised first.
 */
package com.netease.insightar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ContextThemeWrapper;

import com.netease.insightar.core.ArDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class NEArViewTest {

    /** A view inflated under a themed wrapper of the activity is built and gets its engine view. */
    @Test
    public void themedContextCreatesView() throws Exception {
        // Clears the data manager's static singleton by reflection, so the init below builds a
        // fresh one instead of reusing state left by an earlier test.
        Field instance = ArDataManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        NEArInsight.init(RuntimeEnvironment.getApplication(), "YOUR_AR_APP_KEY", "secret", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        NEArView view = new NEArView(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault));
        view.create(false);
        // The single child counted here is the engine view that create adds.
        assertEquals(1, view.getChildCount());
    }
}
