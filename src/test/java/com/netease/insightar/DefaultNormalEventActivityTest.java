/*
 * Starts the event activity with the extras the SDK caller passes and checks that the event
 * fragment and its AR view come up.
 */
package com.netease.insightar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DefaultNormalEventActivityTest {

    /** The SDK's caller starts the event screen with its extras; it shows the event fragment and its AR view. */
    @Test
    public void startShowsEventFragmentWithArView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultNormalEventActivity.class);
        intent.putExtra("key_is_online_resource", true);
        intent.putExtra("key_event_id", "2426");
        // A null local path, together with the online-resource flag, stands for an event that has
        // to be fetched by id.
        intent.putExtra("key_local_path", (String) null);
        intent.putExtra("key_download_event_on_all", true);
        ActivityController<DefaultNormalEventActivity> controller =
                Robolectric.buildActivity(DefaultNormalEventActivity.class, intent).setup();
        DefaultNormalEventActivity activity = controller.get();

        // The fragment is found by the container id the activity places it in.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentParent);
        assertTrue(fragment instanceof InsightNormalEventFragment);
        assertNotNull(fragment.getView().findViewById(R.id.neArView));
        // Runs the activity through pause, stop and destroy so the fragment and AR view are torn
        // down after the checks.
        controller.pause().stop().destroy();
    }
}
