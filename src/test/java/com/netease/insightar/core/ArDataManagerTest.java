/*
 * Checks that reloading an AR view before its engine is created leaves the shown data in place.
 * The SDK is reset and initialised, data is shown on a fresh view, and doArReload must neither
 * replace nor clear it.
 */
package com.netease.insightar.core;

import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.netease.insightar.NEArInsight;
import com.netease.insightar.NEArView;
import com.netease.insightar.entity.ArShowData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ArDataManagerTest {

    /** Reload on an AR view whose engine was not created yet: its context has no view data and is ignored. */
    @Test
    public void reloadBeforeCreateIsIgnored() throws Exception {
        // Resets the data manager singleton by reflection, so init starts from a fresh instance.
        Field instance = ArDataManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        NEArInsight.init(RuntimeEnvironment.getApplication(), "YOUR_AR_APP_KEY", "secret", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NEArView view = new NEArView(activity);
        ArShowData data = ArShowData.newBuilder().withScenePath("scene").build();
        // show is called without create, so the view's context holds no view data when doArReload
        // runs.
        view.show(data, false);

        view.doArReload();
        // Requiring the same instance, not just an equal one, shows that the reload never touched
        // the current show data.
        assertSame(data, view.getCurrentShowData());
    }
}
