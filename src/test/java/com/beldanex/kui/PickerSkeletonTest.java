/*
 * Opens the picker the way another activity starts it: it captures the intent that start records
 * and builds the activity from that intent. A TestGateway is created inside the test and closed
 * after it. The skeleton is found by walking the window's view tree. Its status is then polled
 * until it leaves LOADING or ten seconds pass.
 */
package com.beldanex.kui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.beldanex.fans.biz.tab3.arrange.CollectiblePickerActivity;
import com.beldanex.fans.framework.service.network.TestGateway;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The collectible picker, opened as the space opens it, shows the skeleton while loading and its error state when the gateway fails. */
@RunWith(RobolectricTestRunner.class)
public class PickerSkeletonTest {
    /**
     * Assigned in the test body, so stopGateway closes the gateway that test created.
     */
    private TestGateway gateway;

    @After
    public void stopGateway() {
        gateway.close();
    }

    /**
     * Depth-first search that returns the first Skeleton in child order, or null when the tree
     * holds none.
     */
    private static Skeleton findSkeleton(View view) {
        if (view instanceof Skeleton) {
            return (Skeleton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Skeleton found = findSkeleton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void failedOptionsShowTheErrorState() throws Exception {
        gateway = new TestGateway();
        FragmentActivity space = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The callback does nothing, and it is cleared with setCallback(null) at the end of the
        // test.
        CollectiblePickerActivity.Companion.start(space, new ArrayList<>(), (data, activity) -> { });
        CollectiblePickerActivity picker = Robolectric.buildActivity(CollectiblePickerActivity.class,
                shadowOf(space).getNextStartedActivity()).setup().get();
        // Runs the main-looper tasks queued during setup before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idle();

        Skeleton skeleton = findSkeleton(picker.getWindow().getDecorView());
        assertNotNull(skeleton);
        long end = SystemClock.uptimeMillis() + 10000;
        // Polls every 20 ms and drains the main looper each round so posted work is applied; after
        // the 10 s deadline the loop ends even if the status never changed, and the assertion
        // below then fails.
        while (skeleton.getStatus() == Skeleton.Status.LOADING && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Skeleton.Status.NETWORK_LIMIT, skeleton.getStatus());
        CollectiblePickerActivity.Companion.setCallback(null);
    }
}
